/*
 * Converts word-processing, spreadsheet and presentation documents into an intermediate format
 * that the Snowbnd engine then pages, decodes or extracts text from. Paging, decoding and text
 * extraction all go through openDecodedStream. It rereads the whole SnbdFileio from offset 0,
 * settles the numeric format code (detecting it from the bytes when the code is 94 or negative)
 * and passes the bytes to convertBytes, which picks WordsConverter, WorkbookConverter or
 * SlidesConverter. Inside that chain, errors travel as Exceptions whose message is a negative
 * status code, and the public methods turn them back into return values, using -24 when a
 * converter class cannot be loaded. The four static intermediate-format fields are shared by all
 * instances and change only through setIntermediateFormat, so that call must come before any
 * conversion it should affect. A separate licensing path finds license files on the class path,
 * through JNDI, on disk or by download, and applies them to each converter.
 */
package com.quanelix.ooxml;

import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.rastermaster.OoxmlInterface;
import com.quanelix.rastermaster.SnbdUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/** Provides functions to convert Word, Excel, OpenOffice, and PowerPoint documents. */
public final class ooxml extends FormatFilter implements DocumentInputInterface, OoxmlInterface
{
    /**
     * Target code for Word packages (input 93) in openDecodedStream. setWordInput also registers
     * it with Snowbnd. It is class-wide and changes only through setIntermediateFormat.
     */
    private static int wordIntermediateFormat            = 86;
    /**
     * Target code for spreadsheet packages (input 95) in openDecodedStream. setExcelInput
     * registers it with Snowbnd, and setIntermediateFormat can set it to 59 or 84.
     */
    private static int excelIntermediateFormat           = 84;
    /**
     * Target code for presentation packages (input 100) in openDecodedStream. setPowerPointInput
     * registers it, and setIntermediateFormat can set it to 1, 59 or 85.
     */
    private static int pptxIntermediateFormat            = 59;
    /**
     * Target code that openDecodedStream uses for input codes 85 and 94. setIntermediateFormat(85,
     * 1) is the one call that changes it.
     */
    private static int pptLegacyIntermediateFormat       = 59;

    /**
     * Entry names that set_license_int looks for inside each jar. For each product the plain name
     * is tried first, and the Java-suffixed name only when the plain entry is absent.
     */
    private static final String wordsJavaLicenseName     = new String("Aspose.Words.Java.lic");
    private static final String cellsJavaLicenseName     = new String("Aspose.Cells.Java.lic");
    private static final String slidesJavaLicenseName    = new String("Aspose.Slides.Java.lic");
    private static final String wordsLicenseName         = new String("Aspose.Words.lic");
    private static final String cellsLicenseName         = new String("Aspose.Cells.lic");
    private static final String slidesLicenseName        = new String("Aspose.Slides.lic");
    /**
     * Family-wide license entry. It is looked for in a jar only while no single-product license
     * has applied.
     */
    private static final String totalLicenseName         = new String("Aspose.Total.Product.Family.lic");

    /**
     * Path of the class path entry from which set_license_int last applied a license. It stays
     * null until a license applies, and get_license_path returns it.
     */
    private static String       licensePath              = null;

    @Override
    public int setDocumentInput(int resolution, int bitsPerPixel, int formatCode, Snowbnd snowServer)
    {
        // Codes 100, 95 and 93 go to helpers that check resolution and bit depth and register an
        // intermediate format. Any other code only stores the values on the server, sets its PDF
        // input and returns 0 without checking anything.
        if (formatCode == 100)
        {
            return setPowerPointInput(resolution, bitsPerPixel, snowServer);
        }
        else if (formatCode == 95)
        {
            return setExcelInput(resolution, bitsPerPixel, snowServer);
        }
        else if (formatCode == 93)
        {
            return setWordInput(resolution, bitsPerPixel, snowServer);
        }
        else
        {
            snowServer.setOffice_resolution((short) resolution);
            snowServer.setOffice_BitsPerPix(bitsPerPixel);
            snowServer.IMGLOW_set_pdf_input(resolution, bitsPerPixel);
            return 0;
        }
    }

    @Override
    public int setDocumentPagesize(double pageWidth, double pageHeight, Snowbnd snowServer)
    {
        // Page size plays no part in this filter; the call returns 0 and leaves the server
        // unchanged.
        return 0;
    }

    @Override
    public boolean hasText(Snowbnd snowServer, SnbdFileio file, int imagecode)
    {
        // Reports text for every document and page without reading the file. extractText does the
        // real work and signals failure through its status array.
        return true;
    }

    @Override
    public int decompressImage(int imagecode, Snowbnd snowServer, SnbdFileio file, String extension)
    {
        // The extension picks the format code, and decodeImage converts and decompresses the page.
        // A NoClassDefFoundError means a converter class could not be loaded at run time; it is
        // printed and becomes -24 instead of propagating.
        int result = 0;

        try
        {
            // An unknown extension yields -7, which decodeImage hands on. openDecodedStream treats
            // any negative code as a request to detect the format from content, so the file can
            // still be identified by its bytes.
            result = decodeImage(imagecode, snowServer, file, formatCodeForExtension(extension));
        }
        catch (NoClassDefFoundError ncd)
        {
            ncd.printStackTrace();
            System.out.println("Possible problem loading Aspose Jars");
            return -24;
        }

        return result;
    }

    @Override
    public int getPages(SnbdFileio file, Snowbnd snowServer, String extension)
    {
        int result = 0;

        try
        {
            // Unlike decoding, an unknown extension ends here. loadPageCount rejects -7 through
            // isSupportedFormat before any detection runs.
            result = loadPageCount(file, snowServer, formatCodeForExtension(extension));
        }
        catch (NoClassDefFoundError ncd)
        {
            ncd.printStackTrace();
            System.out.println("Possible problem loading Aspose Jars");
            return -24;
        }

        return result;
    }

    private static int formatCodeForExtension(String extension)
    {
        // Matching is exact and case-sensitive, dot included. For example ".pptx" gives 100, while
        // ".PPTX" or "pptx" match nothing and keep -7. A null extension throws
        // NullPointerException from equals.
        int formatCode = -7;

        if (extension.equals(".docx"))
        {
            formatCode = 93;
        }
        else if (extension.equals(".xlsx"))
        {
            formatCode = 95;
        }
        else if (extension.equals(".xls"))
        {
            formatCode = 84;
        }
        else if (extension.equals(".doc"))
        {
            formatCode = 86;
        }
        else if (extension.equals(".rtf"))
        {
            formatCode = 87;
        }
        else if (extension.equals(".ppt"))
        {
            formatCode = 85;
        }
        else if (extension.equals(".pptx"))
        {
            formatCode = 100;
        }
        else if (extension.equals(".ooxml"))
        {
            // ".ooxml" maps to 94, the generic package code. Later steps replace it with a code
            // detected from the bytes.
            formatCode = 94;
        }
        else if (extension.equals(".odt"))
        {
            formatCode = 96;
        }
        else if (extension.equals(".ods"))
        {
            formatCode = 97;
        }
        else if (extension.equals(".odf"))
        {
            formatCode = 98;
        }

        return formatCode;
    }

    private static int detectOoxmlFormat(byte[] image)
    {
        // Names a Word, presentation or spreadsheet package from raw bytes. For zip packages it
        // finds the [Content_Types].xml entry and searches its text for main part names. Flat XML
        // is checked for an mso-application processing instruction. Results are 93, 100 or 95, -7
        // when nothing matches, and -38 when reading the zip fails.
        ZipInputStream zis = null;
        // Bytes accepted as a zip package always return from inside this branch, so the flat XML
        // test below never sees them.
        if (Snowbnd.isOOXML(image))
        {
            try
            {
                zis = new ZipInputStream(new ByteArrayInputStream(image));
                ZipEntry ze = zis.getNextEntry();
                while (null != ze)
                {
                    // The name comparison ignores case, so an entry called "[content_types].xml"
                    // also matches.
                    if (0 == ze.getName().compareToIgnoreCase("[Content_Types].xml"))
                    {
                        // ZipEntry.getSize returns -1 when a streamed entry does not record its
                        // size before its data. The 0 < len test then skips the entry, and the
                        // scan carries on, usually ending at -7.
                        int len = (int) ze.getSize();
                        if (0 < len)
                        {
                            ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
                            byte[] chunk = new byte[4096];
                            // Collects exactly len bytes, asking for at most 4096 at a time and
                            // never more than remain. For example, len 10000 reads 4096, 4096 and
                            // then 1808. A read returning -1 stops the loop with whatever was
                            // gathered.
                            while (entryBytes.size() < len)
                            {
                                int br = zis.read(chunk, 0, Math.min(chunk.length, len - entryBytes.size()));
                                if (br < 0)
                                {
                                    break;
                                }
                                entryBytes.write(chunk, 0, br);
                            }
                            // Decoded with the platform default charset; the searched markers are
                            // plain ASCII.
                            String testString = new String(entryBytes.toByteArray());
                            // The search order settles mixed lists: content types naming both a
                            // document.xml part and a workbook.xml part report 93. The closing
                            // quote in each marker makes the part name end right there.
                            if (-1 != testString.indexOf("/document.xml\""))
                            {
                                return 93;
                            }
                            else if (-1 != testString.indexOf("/presentation.xml\""))
                            {
                                return 100;
                            }
                            else if (-1 != testString.indexOf("/workbook.xml\""))
                            {
                                return 95;
                            }
                        }
                    }
                    ze = zis.getNextEntry();
                }
                // Reached when no entry matched or the content types named none of the three
                // parts.
                return -7;
            }
            catch (Throwable t)
            {
            }
            // Any Throwable while reading the archive lands here, for instance a corrupt entry.
            return -38;
        }

        // Only the Word and Excel processing instructions are recognised; any other XML ends at
        // -7.
        if (Snowbnd.isXML(image))
        {
            String testString = new String(image);
            if (-1 != testString.indexOf("<?mso-application progid=\"Word.Document\"?>"))
            {
                return 93;
            }
            else if (-1 != testString.indexOf("<?mso-application progid=\"Excel.Sheet\"?>"))
            {
                return 95;
            }
        }
        return -7;
    }

    private static int identifyFormat(byte[] image)
    {
        // Test for a good file image
        if (null == image)
        {
            // A null array gives -2 and an empty one -13. These are the same codes the file-based
            // entry points use for a missing or empty file.
            return -2;
        }
        else if (image.length <= 0)
        {
            return -13;
        }

        // A -38 from a damaged zip is not returned directly. Like -7, it falls into the converter
        // probing below.
        int result = detectOoxmlFormat(image);

        // Not a Word, Excel or PowerPoint OOXML package: ask each converter in turn
        if ((93 != result) && (95 != result) && (100 != result))
        {
            try
            {
                // Test the different formats, but return the first one that works
                result = (new WordsConverter()).detectFormat(image);
                // A detectFormat result counts only when it lies strictly between 0 and 108. For
                // example, 86 is returned at once and the later converters are not asked, while 0,
                // negatives and 108 or more pass to the next converter.
                if ((0 < result) && (108 > result))
                {
                    return result;
                }

                result = (new SlidesConverter()).detectFormat(image);
                if ((0 < result) && (108 > result))
                {
                    return result;
                }

                result = (new WorkbookConverter()).detectFormat(image);
                if ((0 < result) && (108 > result))
                {
                    return result;
                }

                return -7;
            }
            catch (Exception e)
            {
            }

            // Reached only when a converter's detectFormat throws an Exception.
            // NoClassDefFoundError is an Error rather than an Exception, so it reaches the caller,
            // where detectFormat(SnbdFileio) turns it into -24.
            return -38;
        }

        return result;
    }

    /** Use this to test a file input to see if it is a Word, Excel, or PowerPoint document
     * 
     * @return the detected format code; -7 if the format is not recognized.
     * 
     *         Any other negative number returned will be an error
     */
    @Override
    public int detectFormat(SnbdFileio file)
    {
        // Test for a good file image
        if (null == file)
        {
            return -2;
        }
        else if (file.getLength() <= 0)
        {
            return -13;
        }

        // The file is rewound whenever its position is past 0, so detection always sees the data
        // from the first byte. A failed seek is reported as -13.
        if (0 < file.getFile_pos())
        {
            try
            {
                file.seekExcept(0, 0);
            }
            catch (IOException ex)
            {
                return -13;
            }
        }
        // The whole file is loaded into one array sized by getLength. A read that returns fewer
        // bytes gives -3.
        byte[] image = new byte[file.getLength()];
        if (file.readFully(image, 0, file.getLength()) != file.getLength())
        {
            return -3;
        }

        try
        {
            // Converter classes that cannot be loaded give -24 here. Ordinary Exceptions were
            // already turned into -38 inside identifyFormat.
            return identifyFormat(image);
        }
        catch (NoClassDefFoundError ncd)
        {
            return -24;
        }
    }

    private static int loadPageCount(SnbdFileio file, Snowbnd snowServer, int inputFormat)
    {
        // Checks the arguments, rejects unsupported codes, reads the file, resolves generic codes,
        // and loads the bytes in the matching converter before counting. Word and spreadsheet
        // counts come from Snowbnd counting the pages of the converted intermediate stream.
        // Presentations use SlidesConverter.getPageCount and fall back to that stream count only
        // when loading or counting fails.
        if (snowServer == null)
        {
            return -13;
        }
        else if (null == file)
        {
            return -2;
        }
        else if (file.getLength() <= 0)
        {
            return -13;
        }

        // Negative codes are not in the supported list. An unknown extension therefore ends here
        // with -7 rather than being detected from content.
        if (!isSupportedFormat(inputFormat))
        {
            return -7;
        }

        if (0 < file.getFile_pos())
        {
            try
            {
                file.seekExcept(0, 0);
            }
            catch (IOException ex)
            {
                return -13;
            }
        }

        // The whole document is read into memory
        byte[] image = new byte[file.getLength()];
        // A short read gives -3, as in detectFormat.
        if (file.readFully(image, 0, file.getLength()) != file.getLength())
        {
            return -3;
        }

        try
        {
            // 94 is replaced by the detected code. A detection failure such as -7 is thrown and
            // returns from the catch below as the same value.
            if ((94 == inputFormat) || (inputFormat < 0))
            {
                inputFormat = identifyFormat(image);
            }
            if (0 > inputFormat)
            {
                throw new Exception(Integer.toString(inputFormat));
            }

            if ((93 == inputFormat) || (86 == inputFormat) || (87 == inputFormat)
                || (96 == inputFormat) || (82 == inputFormat))
            {
                WordsConverter words = new WordsConverter();
                // The load result only gates the next step. The count itself comes from converting
                // the file again and letting Snowbnd count the pages of the intermediate stream; a
                // failed load falls through to the same count after the if chain.
                int loadStatus = words.load(new ByteArrayInputStream(image));
                if (0 <= loadStatus)
                {
                    // openDecodedStream rereads the file from offset 0 and converts with page -1,
                    // meaning the whole document.
                    return snowServer.IMGLOW_get_pages(openDecodedStream(file, inputFormat, -1));
                }
            }
            else if ((95 == inputFormat) || (84 == inputFormat) || (97 == inputFormat)
                     || (99 == inputFormat))
            {
                WorkbookConverter workbook = new WorkbookConverter();
                // Despite its name, only the sign of this value is used. A negative load status is
                // returned unchanged; otherwise control falls through to the stream count after
                // the if chain.
                int pageCount = workbook.load(new ByteArrayInputStream(image));

                if (0 > pageCount)
                {
                    return pageCount;
                }
            }
            else if ((100 == inputFormat) || (85 == inputFormat))
            {
                SlidesConverter slides = new SlidesConverter();
                // The format code goes to loadAs with the bytes. A non-negative count is returned
                // directly, with no conversion.
                if (0 <= slides.loadAs(new ByteArrayInputStream(image), inputFormat))
                {
                    int pageCount = slides.getPageCount();
                    if (0 <= pageCount)
                    {
                        return pageCount;
                    }
                }
            }
            else
            {
                return -7;
            }

            // Convert to the intermediate format and let Snowbnd count the pages
            return snowServer.IMGLOW_get_pages(openDecodedStream(file, inputFormat, -1));
        }
        catch (Exception e)
        {
            // Error codes are carried in the exception message
            try
            {
                // An exception message that parses to a negative integer of magnitude 61 or less
                // is taken as the status. For example "-3" returns -3, while "-70", "5", a null
                // message or non-numeric converter text all end at -38.
                int errorCode = Integer.parseInt(e.getMessage());
                if ((errorCode < 0) && (61 >= Math.abs(errorCode)))
                {
                    return errorCode;
                }
            }
            catch (Exception e2)
            {
                // One of the converters raised its own exception; report a generic error code
            }
        }

        return -38;
    }

    private static boolean isSupportedFormat(int formatCode)
    {
        // Twelve codes are accepted. The Word family is 93, 86, 87, 96 and 82; the spreadsheet
        // family is 95, 84, 99 and 97; presentations are 100 and 85; and 94 is the generic package
        // code resolved later.
        if ((93 == formatCode) || (95 == formatCode) || (86 == formatCode) || (84 == formatCode)
            || (99 == formatCode) || (87 == formatCode) || (96 == formatCode) || (97 == formatCode)
            || (85 == formatCode) || (94 == formatCode) || (100 == formatCode)
            || (82 == formatCode))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private static int decodeImage(int imagecode, Snowbnd snowServer, SnbdFileio file, int inputFormat)
    {
        // The page number is the low 23 bits of imagecode. For example, 0x00800005 gives page 5,
        // and bit 23 and above are dropped.
        int req_page = imagecode & 0x007fffff;

        if (req_page < 0)
        {
            return -11;
        }

        if (null == snowServer)
        {
            return -13;
        }
        else if (null == file)
        {
            return -2;
        }
        else if (file.getLength() <= 0)
        {
            return -13;
        }

        try
        {
            // The page reaches convertBytes, where only a presentation rendered to format 1 uses
            // it. Every other conversion returns the whole document, and Snowbnd picks the page
            // below.
            DataInputStream dis = openDecodedStream(file, inputFormat, req_page);

            // Peek at the start of the intermediate image
            byte[] beginBuf = new byte[4];
            // Reads up to four signature bytes. reset returns to the mark, which on a
            // ByteArrayInputStream that was never marked is its start, so the decompressor sees
            // the data from the first byte.
            dis.read(beginBuf);
            dis.reset();

            if (Snowbnd.is_bmp(beginBuf))
            {
                // The intermediate image is a BMP and will be opened as one
                return snowServer.IMG_decompress_bitmap(dis, 0);
            }
            else
            {
                // Any other intermediate format needs the requested page number
                return snowServer.IMG_decompress_bitmap(dis, req_page);
            }
        }
        catch (Exception e)
        {
            // Every failure, including coded exceptions such as -3 or -7 from openDecodedStream,
            // is printed and reported as -38. Here the code is not passed through, as it is in
            // extractText and loadPageCount.
            e.printStackTrace();
        }

        return -38;
    }

    public static Integer open(Integer imagecode, Snowbnd snowServer, SnbdFileio file, Integer inputFormat)
    {
        try
        {
            // A boxed wrapper around decodeImage that takes an explicit format code instead of an
            // extension. Loading failures of converter classes become -24.
            return new Integer(decodeImage(imagecode.intValue(), snowServer, file, inputFormat.intValue()));
        }
        catch (NoClassDefFoundError ncd)
        {
            return new Integer(-24);
        }
    }

    /** Extracts text from the requested page of a given document */
    @Override
    public byte[] extractText(Snowbnd snowServer, SnbdFileio file, int imagecode, int[] textlength, int[] statusCode, int inputFormat)
    {
        // textlength and statusCode are one-slot out parameters, and element 0 of each must exist.
        // Every failure path writes 0 and a negative code there and returns null; on success both
        // are left to IMGLOW_extract_text, which also receives the whole imagecode.
        int req_page = imagecode & 0x007fffff;

        if (req_page < 0)
        {
            textlength[0] = 0;
            statusCode[0] = -11;
            return null;
        }

        if (null == snowServer)
        {
            textlength[0] = 0;
            statusCode[0] = -13;
            return null;
        }
        else if (null == file)
        {
            textlength[0] = 0;
            statusCode[0] = -2;
            return null;
        }
        else if (file.getLength() <= 0)
        {
            textlength[0] = 0;
            statusCode[0] = -13;
            return null;
        }

        try
        {
            // inputFormat is the caller's code. 94 or a negative code triggers detection inside
            // openDecodedStream.
            return snowServer.IMGLOW_extract_text(openDecodedStream(file, inputFormat, req_page), textlength, statusCode, imagecode);
        }
        catch (NoClassDefFoundError ncd)
        {
            ncd.printStackTrace();
            System.out.println("Possible problem loading Aspose Jars");
            textlength[0] = 0;
            statusCode[0] = -24;
            return null;
        }
        catch (Exception e)
        {
            try
            {
                // Same rule as loadPageCount: a message such as "-13" sets statusCode[0] to -13,
                // and anything else ends with -38.
                int errorCode = Integer.parseInt(e.getMessage());
                if ((errorCode < 0) && (61 >= Math.abs(errorCode)))
                {
                    textlength[0] = 0;
                    statusCode[0] = errorCode;
                    return null;
                }
                // One of the converters raised its own exception; report a generic error code
            }
            catch (Exception e2)
            {
            }
        }
        textlength[0] = 0;
        statusCode[0] = -38;
        return null;
    }

    private static DataInputStream openDecodedStream(SnbdFileio file, int inputFormat, int page) throws Exception
    {
        // Test for a good file image
        if (null == file)
        {
            // Rereads the whole file and returns a stream over what Snowbnd should read. For the
            // three families that is the converted intermediate bytes; any other positive code
            // returns the original bytes. Failures are thrown as Exceptions whose message is the
            // negative status code.
            throw new Exception(Integer.toString(-2));
        }
        else if (file.getLength() <= 0)
        {
            throw new Exception(Integer.toString(-13));
        }

        // Rewinding is needed because earlier calls such as detectFormat may have left the file
        // position at the end.
        if (0 < file.getFile_pos())
        {
            try
            {
                file.seekExcept(0, 0);
            }
            catch (IOException ex)
            {
                throw new Exception(Integer.toString(-13));
            }
        }

        byte[] image = new byte[file.getLength()];
        if (file.readFully(image, 0, file.getLength()) != file.getLength())
        {
            throw new Exception(Integer.toString(-3));
        }

        // For example, a .ooxml file whose content types name a document.xml part becomes 93 here.
        if ((94 == inputFormat) || (inputFormat < 0))
        {
            inputFormat = identifyFormat(image);
        }
        if (0 > inputFormat)
        {
            throw new Exception(Integer.toString(inputFormat));
        }

        // 59 is the target for every family member without its own choice below, such as 96, 97
        // and 99.
        int outputFormat = 59;
        if ((93 == inputFormat) || (86 == inputFormat) || (87 == inputFormat)
            || (82 == inputFormat) || (96 == inputFormat))
        {
            if (93 == inputFormat)
            {
                // Only the package codes 93, 95 and 100, plus the legacy 85 and 94, follow the
                // static fields. setIntermediateFormat therefore has no effect on 86 or 84 input.
                outputFormat = wordIntermediateFormat;
            }
            else if (86 == inputFormat)
            {
                outputFormat = 59;
            }
            else if (87 == inputFormat)
            {
                outputFormat = 59;
            }
            else if (82 == inputFormat)
            {
                outputFormat = 59;
            }
        }
        else if ((95 == inputFormat) || (84 == inputFormat) || (99 == inputFormat)
                 || (97 == inputFormat))
        {
            if (95 == inputFormat)
            {
                outputFormat = excelIntermediateFormat;
            }
            else if (84 == inputFormat)
            {
                outputFormat = 59;
            }
        }
        else if ((100 == inputFormat) || (85 == inputFormat))
        {
            if (100 == inputFormat)
            {
                outputFormat = pptxIntermediateFormat;
            }
            else if (85 == inputFormat)
            {
                outputFormat = pptLegacyIntermediateFormat;
            }
        }
        else if (94 == inputFormat)
        {
            outputFormat = pptLegacyIntermediateFormat;
        }
        else
        {
            if ((0 > inputFormat) && (108 <= inputFormat))
            {
                throw new Exception(Integer.toString(-7));
            }
            // Any other code skips conversion, so Snowbnd decodes the original bytes directly.
            return new DataInputStream(new ByteArrayInputStream(image));
        }

        try
        {
            // page is -1 for whole-document requests. convertBytes uses it only for a presentation
            // converted to format 1.
            byte[] decodedImage = convertBytes(inputFormat, image, outputFormat, page);
            if (null == decodedImage)
            {
                // A null result is reported as -38.
                throw new Exception(Integer.toString(-38));
            }

            return new DataInputStream(new ByteArrayInputStream(decodedImage));
        }
        catch (Exception e)
        {
            // Rethrown unchanged so the status code in the message reaches the caller.
            throw e;
        }
    }

    /** Converts the given bytes from one format to another */
    @Override
    public byte[] getConvertedStream(int inputFormat, byte[] inputBytes, int outputFormat) throws Exception
    {
        try
        {
            // Page -1 asks for the whole document. A presentation converted to format 1 therefore
            // goes through SlidesConverter.convert, not the single-slide render.
            return convertBytes(inputFormat, inputBytes, outputFormat, -1);
        }
        catch (NoClassDefFoundError ncd)
        {
            // A converter class that cannot be loaded is reported as an Exception carrying -24.
            throw new Exception(Integer.toString(-24));
        }
    }

    private static byte[] convertBytes(int inputFormat, byte[] inputBytes, int outputFormat, int desiredPage) throws Exception
    {
        // A null array throws -2 and an empty one -13. Detection runs only for negative codes, so
        // 94 is not detected here; it matches no family and ends as -7.
        if (null == inputBytes)
        {
            throw new Exception(Integer.toString(-2));
        }
        else if (0 == inputBytes.length)
        {
            throw new Exception(Integer.toString(-13));
        }

        // Detect the input format when it is not given
        if (inputFormat < 0)
        {
            // Detection failures such as -7 or -38 are thrown as the code itself by the next
            // check.
            inputFormat = identifyFormat(inputBytes);
        }
        if (0 > inputFormat)
        {
            throw new Exception(Integer.toString(inputFormat));
        }

        // Find the right converter for it to work with
        if ((93 == inputFormat) || (86 == inputFormat) || (87 == inputFormat)
            || (82 == inputFormat) || (96 == inputFormat))
        {
            // The Word family accepts these ten targets. A pairing outside the list, such as input
            // 93 with output 84, skips this block and ends in the -7 at the bottom.
            if ((86 == outputFormat) || (93 == outputFormat) || (82 == outputFormat)
                || (87 == outputFormat) || (59 == outputFormat) || (79 == outputFormat)
                || (92 == outputFormat) || (88 == outputFormat) || (38 == outputFormat)
                || (96 == outputFormat))
            {
                WordsConverter wordsConverter = new WordsConverter();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Each call creates a new converter and buffer, so no converter state is carried
                // between conversions. A negative result is thrown as its own code.
                int result = wordsConverter.convert(inputBytes, outputStream, outputFormat);
                if (0 <= result)
                {
                    return outputStream.toByteArray();
                }
                else
                {
                    throw new Exception(Integer.toString(result));
                }
            }
        }
        else if ((95 == inputFormat) || (84 == inputFormat) || (99 == inputFormat)
                 || (97 == inputFormat))
        {
            // The spreadsheet family accepts nine targets, including the other spreadsheet codes
            // and 82.
            if ((84 == outputFormat) || (95 == outputFormat) || (82 == outputFormat)
                || (97 == outputFormat) || (99 == outputFormat) || (59 == outputFormat)
                || (79 == outputFormat) || (92 == outputFormat) || (88 == outputFormat))
            {
                WorkbookConverter workbookConverter = new WorkbookConverter();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int result = workbookConverter.convert(inputBytes, outputStream, outputFormat);
                if (0 <= result)
                {
                    return outputStream.toByteArray();
                }
                else
                {
                    throw new Exception(Integer.toString(result));
                }
            }
        }
        else if ((100 == inputFormat) || (85 == inputFormat))
        {
            // Presentations accept six targets. Format 1 is the only one that can render a single
            // slide.
            if ((85 == outputFormat) || (59 == outputFormat) || (79 == outputFormat)
                || (92 == outputFormat) || (88 == outputFormat) || (1 == outputFormat))
            {
                SlidesConverter slideConverter = new SlidesConverter();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int result = 0;

                // Only format 1 with a non-negative page takes the single-slide path. For example,
                // desiredPage 0 renders slide 1. Any other target, or page -1, converts the whole
                // presentation.
                if ((0 <= desiredPage) && (1 == outputFormat))
                {
                    result = slideConverter.load(new ByteArrayInputStream(inputBytes));
                    if (0 <= result)
                    {
                        // Render only the requested slide (1-based)
                        result = slideConverter.renderThumbnail(outputStream, desiredPage + 1);
                    }
                }
                else
                {
                    result = slideConverter.convert(inputBytes, outputStream, outputFormat);
                }

                if (0 <= result)
                {
                    return outputStream.toByteArray();
                }
                else
                {
                    throw new Exception(Integer.toString(result));
                }
            }
        }
        else
        {
            throw new Exception(Integer.toString(-7));
        }

        // Reached when the input family matched but the requested output is not in its list.
        throw new Exception(Integer.toString(-7));
    }

    private static byte[] convertStream(int inputFormat, InputStream inputStream, int outputFormat, int desiredPage) throws Exception
    {
        if (null == inputStream)
        {
            throw new Exception(Integer.toString(-2));
        }
        // The whole stream is drained into memory. A null buffer passes the next check, and
        // convertBytes then throws -2 for it.
        byte[] buffer = SnbdUtil.getBytes(inputStream);
        if ((null != buffer) && (0 == buffer.length))
        {
            // The whole stream is read; no bytes at all is treated as empty input.
            throw new Exception(Integer.toString(-13));
        }

        return convertBytes(inputFormat, buffer, outputFormat, desiredPage);
    }

    /** Converts a given stream from one format to another and returns the output stream as a byte[] */
    public static byte[] getConvertedStream(Integer inputFormat, InputStream inputStream, Integer outputFormat) throws Exception
    {
        try
        {
            // Page -1 always requests the whole document. Converter classes that cannot be loaded
            // become a thrown -24.
            return convertStream(inputFormat.intValue(), inputStream, outputFormat.intValue(), -1);
        }
        catch (NoClassDefFoundError ncd)
        {
            throw new Exception(Integer.toString(-24));
        }
    }

    public static String get_license_path()
    {
        // Null until set_license_int has applied a license. After that, it is the jar path
        // recorded for the last product that applied.
        return licensePath;
    }

    public static Integer set_license()
    {
        // A boxed form of set_license_int for callers that use Integer results.
        return new Integer(set_license_int());
    }

    /** Sets the license for the filters found in this jar file */
    @Override
    public int setLicense()
    {
        // Runs the same search as the static set_license_int.
        return set_license_int();
    }

    /** Searches for the Aspose license files and applies them */
    public static int set_license_int()
    {
        // Chooses where to search, then scans the .jar entries in order until a jar yields an
        // applied license. The list comes from the JNDI name quanelixLicensePath when it is bound,
        // otherwise from java.class.path. Results are 0 or the stored status on success, -52 when
        // nothing applied or a jar cannot be read, -53 for a product failure of -38, and -55 when
        // no path is known.
        int returnCode = 0;

        SnbdFileio remote_file = null;
        OutputStream os = null;

        String classpath = null;

        // In a Java EE container the license location can be given through the JNDI environment
        try
        {
            // The bound value decides the branch: a leading dot is a path relative to the web
            // application, www or http is a remote jar, and anything else is used as the search
            // list.
            classpath = (String) new InitialContext().lookup("java:comp/env/quanelixLicensePath");

            if (classpath.startsWith("."))
            {
                // Relative to the web application folder
                String tPath = Snowbnd.class.getProtectionDomain().getCodeSource().getLocation().getPath();
                // For example, with the Snowbnd code at "/srv/app/WEB-INF/lib/x.jar" and the value
                // "./lib/l.jar", the result is "/srv/app/lib/l.jar". Everything from the last
                // WEB-INF on is cut, and the leading dots and slashes are skipped.
                int classLoc = tPath.lastIndexOf("WEB-INF");
                tPath = tPath.substring(0, classLoc);

                if (classpath.startsWith("."))
                {
                    // Move past all the / and .
                    int sLoc = 1;
                    // The scan starts at index 1 because index 0 is already known to be a dot.
                    while (('.' == classpath.charAt(sLoc)) || ('/' == classpath.charAt(sLoc)))
                    {
                        sLoc++;
                    }
                    // Encoded spaces in the path become real spaces
                    classpath = tPath.replace("%20", " ") + classpath.substring(sLoc);
                }
            }
            else if (classpath.startsWith("www") || classpath.startsWith("http"))
            {
                // Remote license jar
                remote_file = new SnbdFileio();
                remote_file.OS_open(classpath, 4);

                // The open status becomes the provisional return code. When it is negative nothing
                // is downloaded, and the URL text itself is scanned as the search list.
                returnCode = remote_file.getStat();

                if (0 <= remote_file.getStat())
                {
                    // Download the remote file into a temporary jar
                    File tFile = File.createTempFile("SnowOfficeLicense", ".jar");
                    os = new BufferedOutputStream(new FileOutputStream(tFile));
                    byte[] readBuffer = new byte[2048];
                    int bytesIn = remote_file.getDis().read(readBuffer);
                    while (bytesIn >= 0)
                    {
                        os.write(readBuffer, 0, bytesIn);
                        bytesIn = remote_file.getDis().read(readBuffer);
                    }
                    os.close();
                    remote_file.OS_close();

                    classpath = tFile.getAbsolutePath();
                    tFile.deleteOnExit();
                }
            }
        }
        catch (SecurityException pe)
        {
            // In a non-Java EE environment
            classpath = System.getProperty("java.class.path");
        }
        catch (NamingException ne)
        {
            // In a non-Java EE environment
            classpath = System.getProperty("java.class.path");
        }
        catch (IOException ioe)
        {
            // The download failed; fall back to the class path
            classpath = System.getProperty("java.class.path");
            // Only the download branch throws IOException, and remote_file already exists there.
            // It is closed and any partial output is closed before the class path fallback is
            // used.
            remote_file.OS_close();
            try
            {
                if (null != os)
                {
                    os.close();
                }
            }
            catch (IOException ie)
            {
            }
        }

        // The search cannot run without a path, for example when java.class.path is unset.
        if (null == classpath)
        {
            // No classpath?
            return -55;
        }

        // Class path entries are separated by the OS path separator
        String pathSeparator = System.getProperty("path.separator");
        if (null == pathSeparator)
        {
            // Falls back to ";" when the path separator property is missing.
            pathSeparator = ";";
        }

        // split takes a regular expression, and both ":" and ";" are literal in one. For example,
        // "a.jar:b.jar" gives two entries.
        String[] stringArray = classpath.split(pathSeparator);

        boolean wordsFound = false;
        boolean slidesFound = false;
        boolean cellsFound = false;
        boolean wordsExists = false;
        boolean slidesExists = false;
        boolean cellsExists = false;
        int wordsResult = 0;
        int slidesResult = 0;
        int cellsResult = 0;
        // The loop condition checks licenseFound only between jars. So in the jar where a product
        // applies, the remaining product checks still run, but later jars are never opened.
        boolean licenseFound = false;

        // Walk the files in the classpath
        for (int sLoop = 0; ((!licenseFound) && (sLoop < stringArray.length) && (null != stringArray[sLoop])); sLoop++)
        {
            ZipFile jarFile = null;
            try
            {
                // Only entries ending in .jar are opened; directories and other files on the path
                // are skipped.
                if (stringArray[sLoop].endsWith(".jar"))
                {
                    jarFile = new ZipFile(stringArray[sLoop]);

                    // A product already found is not looked for again. The plain name wins: the
                    // Java-suffixed entry is read only when the plain one is absent.
                    if (!wordsFound)
                    {
                        ZipEntry jarEntry = jarFile.getEntry(wordsLicenseName);
                        if (null != jarEntry)
                        {
                            // This is a license file!
                            // Can we open it?
                            wordsExists = true;
                            InputStream jarStream = null;
                            try
                            {
                                jarStream = jarFile.getInputStream(jarEntry);
                                // readLicenseStatus applies every product the file names, not just
                                // Words. A non-negative result marks Words found and records this
                                // jar.
                                wordsResult = readLicenseStatus(jarStream);
                                if (0 <= wordsResult)
                                {
                                    licenseFound = true;
                                    wordsFound = true;
                                    licensePath = new String(stringArray[sLoop]);
                                }
                                if (null != jarStream)
                                {
                                    jarStream.close();
                                }
                            }
                            catch (IOException e)
                            {
                                // The stream is closed even after a failed read. If that close
                                // throws, the outer handler ends the whole search with -52.
                                if (null != jarStream)
                                {
                                    jarStream.close();
                                }
                            }
                        }
                        else
                        {
                            // Try the Java license name
                            jarEntry = jarFile.getEntry(wordsJavaLicenseName);

                            if (null != jarEntry)
                            {
                                // This is a license file!
                                // Can we open it?
                                wordsExists = true;
                                InputStream jarStream = null;
                                try
                                {
                                    jarStream = jarFile.getInputStream(jarEntry);
                                    wordsResult = readLicenseStatus(jarStream);
                                    if (0 <= wordsResult)
                                    {
                                        licenseFound = true;
                                        wordsFound = true;
                                        licensePath = new String(stringArray[sLoop]);
                                    }
                                    if (null != jarStream)
                                    {
                                        jarStream.close();
                                    }
                                }
                                catch (IOException e)
                                {
                                    if (null != jarStream)
                                    {
                                        jarStream.close();
                                    }
                                }
                            }
                        }
                    }

                    if (!slidesFound)
                    {
                        // Same pattern as Words, for the presentation license entries.
                        ZipEntry jarEntry = jarFile.getEntry(slidesLicenseName);
                        if (null != jarEntry)
                        {
                            // This is a license file!
                            // Can we open it?
                            slidesExists = true;
                            InputStream jarStream = null;
                            try
                            {
                                jarStream = jarFile.getInputStream(jarEntry);
                                slidesResult = readLicenseStatus(jarStream);
                                if (0 <= slidesResult)
                                {
                                    licenseFound = true;
                                    slidesFound = true;
                                    licensePath = new String(stringArray[sLoop]);
                                }
                                if (null != jarStream)
                                {
                                    jarStream.close();
                                }
                            }
                            catch (IOException e)
                            {
                                if (null != jarStream)
                                {
                                    jarStream.close();
                                }
                            }
                        }
                        else
                        {
                            // Try the Java license name
                            jarEntry = jarFile.getEntry(slidesJavaLicenseName);

                            if (null != jarEntry)
                            {
                                // This is a license file!
                                // Can we open it?
                                slidesExists = true;
                                InputStream jarStream = null;
                                try
                                {
                                    jarStream = jarFile.getInputStream(jarEntry);
                                    slidesResult = readLicenseStatus(jarStream);
                                    if (0 <= slidesResult)
                                    {
                                        licenseFound = true;
                                        slidesFound = true;
                                        licensePath = new String(stringArray[sLoop]);
                                    }
                                    if (null != jarStream)
                                    {
                                        jarStream.close();
                                    }
                                }
                                catch (IOException e)
                                {
                                    if (null != jarStream)
                                    {
                                        jarStream.close();
                                    }
                                }
                            }
                        }
                    }

                    if (!cellsFound)
                    {
                        // Same pattern again, for the spreadsheet license entries.
                        ZipEntry jarEntry = jarFile.getEntry(cellsLicenseName);
                        if (null != jarEntry)
                        {
                            // This is a license file!
                            // Can we open it?
                            cellsExists = true;
                            InputStream jarStream = null;
                            try
                            {
                                jarStream = jarFile.getInputStream(jarEntry);
                                cellsResult = readLicenseStatus(jarStream);
                                if (0 <= cellsResult)
                                {
                                    licenseFound = true;
                                    cellsFound = true;
                                    licensePath = new String(stringArray[sLoop]);
                                }
                                if (null != jarStream)
                                {
                                    jarStream.close();
                                }
                            }
                            catch (IOException e)
                            {
                                if (null != jarStream)
                                {
                                    jarStream.close();
                                }
                            }
                        }
                        else
                        {
                            // Try the Java license name
                            jarEntry = jarFile.getEntry(cellsJavaLicenseName);
                            if (null != jarEntry)
                            {
                                // This is a license file!
                                // Can we open it?
                                cellsExists = true;
                                InputStream jarStream = null;
                                try
                                {
                                    jarStream = jarFile.getInputStream(jarEntry);
                                    cellsResult = readLicenseStatus(jarStream);
                                    if (0 <= cellsResult)
                                    {
                                        licenseFound = true;
                                        cellsFound = true;
                                        licensePath = new String(stringArray[sLoop]);
                                    }
                                    if (null != jarStream)
                                    {
                                        jarStream.close();
                                    }
                                }
                                catch (IOException e)
                                {
                                    if (null != jarStream)
                                    {
                                        jarStream.close();
                                    }
                                }
                            }
                        }
                    }

                    // Consulted only while nothing is found. Its status is stored directly in
                    // returnCode, and on success it marks all three products found.
                    if ((!wordsFound) && (!slidesFound) && (!cellsFound))
                    {
                        // Nothing found yet, try the Aspose.Total license
                        ZipEntry jarEntry = jarFile.getEntry(totalLicenseName);

                        if (null != jarEntry)
                        {
                            // This is a license file!
                            // Can we open it?
                            wordsExists = true;
                            slidesExists = true;
                            cellsExists = true;
                            InputStream jarStream = null;
                            try
                            {
                                jarStream = jarFile.getInputStream(jarEntry);
                                returnCode = readLicenseStatus(jarStream);
                                if (0 <= returnCode)
                                {
                                    licenseFound = true;
                                    wordsFound = true;
                                    slidesFound = true;
                                    cellsFound = true;
                                    licensePath = new String(stringArray[sLoop]);
                                }
                                if (null != jarStream)
                                {
                                    jarStream.close();
                                }
                            }
                            catch (IOException e)
                            {
                                if (null != jarStream)
                                {
                                    jarStream.close();
                                }
                            }
                        }
                    }

                    if (null != jarFile)
                    {
                        jarFile.close();
                    }
                }
            }
            catch (IOException e)
            {
                // Reading the jar file failed
                if (null != jarFile)
                {
                    try
                    {
                        jarFile.close();
                    }
                    catch (IOException z)
                    {
                    }
                }
                // An unreadable listed jar, such as a missing file, stops the whole search with
                // -52, even if a later jar holds a license.
                return -52;
            }
        }

        // Licenses that were present but failed are reported in the order Words, presentation,
        // spreadsheet, so the last one wins. For example, Words at -38 and spreadsheet at -5 give
        // -5, and a lone -38 becomes -53. This holds even when another product's license applied.
        if ((wordsExists) && (0 > wordsResult))
        {
            if (-38 == wordsResult)
            {
                returnCode = -53;
            }
            else
            {
                returnCode = wordsResult;
            }
        }
        if ((slidesExists) && (0 > slidesResult))
        {
            if (-38 == slidesResult)
            {
                returnCode = -53;
            }
            else
            {
                returnCode = slidesResult;
            }
        }
        if ((cellsExists) && (0 > cellsResult))
        {
            if (-38 == cellsResult)
            {
                returnCode = -53;
            }
            else
            {
                returnCode = cellsResult;
            }
        }

        // -52 replaces any earlier code when no product license applied.
        if (!wordsFound && !slidesFound && !cellsFound)
        {
            returnCode = -52;
        }

        return returnCode;
    }

    /** Attempts to set the license for the filters from a local or remote license file */
    @Override
    public int setLicense(String file_path_remote)
    {
        // Applies a single license file. The argument is a local path, or a URL when it begins
        // with www or http, in which case it is downloaded to a temporary jar first. A local file
        // that is missing or not a regular file gives -2, an unreadable one -12, and other
        // failures -38.
        File licenseFile = null;
        SnbdFileio remote_file = null;
        OutputStream os = null;

        try
        {
            if ((!file_path_remote.startsWith("www")) && (!file_path_remote.startsWith("http")))
            {
                licenseFile = new File(file_path_remote);
                if (!licenseFile.isFile())
                {
                    return -2;
                }
                if (!licenseFile.canRead())
                {
                    return -12;
                }
            }
            else
            {
                // Remote license file
                remote_file = new SnbdFileio();

                remote_file.OS_open(file_path_remote, 4);

                remote_file.getStat();

                // With a negative remote status no file is created and licenseFile stays null. The
                // FileInputStream constructor then throws NullPointerException, which the outer
                // handler turns into -38.
                if (0 <= remote_file.getStat())
                {
                    // Download the remote file into a local temp file
                    licenseFile = File.createTempFile("SnowOfficeLicense", ".jar");
                    os = new BufferedOutputStream(new FileOutputStream(licenseFile));
                    byte[] readBuffer = new byte[2048];
                    int bytesIn = remote_file.getDis().read(readBuffer);
                    while (bytesIn >= 0)
                    {
                        os.write(readBuffer, 0, bytesIn);
                        bytesIn = remote_file.getDis().read(readBuffer);
                    }
                    os.close();
                    remote_file.OS_close();

                    licenseFile.deleteOnExit();
                }
            }

            try
            {
                // The status comes from readLicenseStatus on the local file or the downloaded
                // copy.
                return setLicenseInputStream(new FileInputStream(licenseFile));
            }
            catch (NoClassDefFoundError ncd)
            {
                ncd.printStackTrace();
                System.out.println("Possible problem loading Aspose Jars");
                return -24;
            }
        }
        catch (NoClassDefFoundError ncd)
        {
            ncd.printStackTrace();
            System.out.println("Possible problem loading Aspose Jars");
            return -24;
        }
        catch (Exception e)
        {
            // On any Exception, the remote handle and any partial output are closed before
            // returning; a failure while closing the output is ignored.
            if (null != remote_file)
            {
                remote_file.OS_close();
            }
            try
            {
                if (null != os)
                {
                    os.close();
                }
            }
            catch (IOException ie)
            {
            }
            return -38;
        }
    }

    /** Applies the Aspose licenses found in the given license data
     * 
     * @param inputStream the license data
     * @return 0 on success, a negative error code otherwise
     */
    @Override
    public int setLicenseInputStream(InputStream inputStream)
    {
        // Same result rules as readLicenseStatus, so a license can come from any stream rather
        // than from a file.
        return readLicenseStatus(inputStream);
    }

    private static int readLicenseStatus(InputStream inputStream)
    {
        // Reads the whole license into memory and applies it to each converter whose product it
        // names. Products are found by plain substring search for "<Product>" plus a name, and a
        // Total marker enables all three. A null stream gives -38 and a converter class that
        // cannot be loaded gives -24.
        if (null == inputStream)
        {
            return -38;
        }

        try
        {
            byte[] inputStreamBytes = SnbdUtil.getBytes(inputStream);

            // Decoded with the platform default charset before searching for the product markers.
            String licenseFile = new String(inputStreamBytes);

            boolean wordOkay = false;
            boolean cellsOkay = false;
            boolean slidesOkay = false;
            boolean slidesMetaOkay = false;
            boolean totalOkay = false;

            // apply turns false when any product fails under a Total license. lastResult then
            // holds the code of the last failure, in the order spreadsheet, Words, presentation.
            boolean apply = true;

            int lastResult = 0;

            if (-1 != licenseFile.indexOf("<Product>Aspose.Words"))
            {
                wordOkay = true;
            }
            if (-1 != licenseFile.indexOf("<Product>Aspose.Cells"))
            {
                cellsOkay = true;
            }
            if (-1 != licenseFile.indexOf("<Product>Aspose.Slides"))
            {
                slidesOkay = true;
            }
            if (-1 != licenseFile.indexOf("<Product>Aspose.Metafiles"))
            {
                slidesMetaOkay = true;
            }
            if (-1 != licenseFile.indexOf("<Product>Aspose.Total"))
            {
                // Total license
                totalOkay = true;
                wordOkay = true;
                cellsOkay = true;
                slidesOkay = true;
                slidesMetaOkay = true;

            }

            // A file naming none of the three products returns 0 without applying anything; for
            // instance, one naming only Metafiles.
            if ((!wordOkay) && (!cellsOkay) && (!slidesOkay))
            {
                return 0;
            }
            else
            {
                // Apply the license to each product it names

                if (cellsOkay)
                {
                    WorkbookConverter cellsConverter = new WorkbookConverter();
                    // Each converter gets its own ByteArrayInputStream over the same bytes,
                    // because a stream can be read only once.
                    int result = cellsConverter.applyLicense(new ByteArrayInputStream(inputStreamBytes));
                    // Without a Total license, the first failing product returns at once and later
                    // products are not tried. With one, failures are recorded and the remaining
                    // products still get the license.
                    if ((0 > result) && (!totalOkay))
                    {
                        // This is a bad license file!
                        return result;
                    }
                    else if ((totalOkay) && (0 > result))
                    {
                        lastResult = result;
                        apply = false;
                    }
                }

                if (wordOkay)
                {
                    WordsConverter wordConverter = new WordsConverter();
                    int result = wordConverter.applyLicense(new ByteArrayInputStream(inputStreamBytes));

                    if ((0 > result) && (!totalOkay))
                    {
                        // This is a bad license file!
                        return result;
                    }
                    else if ((totalOkay) && (0 > result))
                    {
                        lastResult = result;
                        apply = false;
                    }
                }

                if (slidesOkay)
                {
                    SlidesConverter slideConverter = new SlidesConverter();
                    int result;
                    try
                    {
                        // Any Throwable here, including a class that cannot be loaded, becomes
                        // -38. So the presentation step never yields -24 on its own.
                        result = slideConverter.applyLicense(new ByteArrayInputStream(inputStreamBytes));
                    }
                    catch (Throwable e)
                    {
                        result = -38;
                    }

                    if ((0 > result) && (!totalOkay))
                    {
                        // This is a bad license file!
                        return result;
                    }
                    else if ((totalOkay) && (0 > result))
                    {
                        lastResult = result;
                        apply = false;
                    }
                }

                // For example, a Total license where the spreadsheet step fails with -5 and the
                // presentation step with -38 returns -38.
                if ((totalOkay) && (!apply))
                {
                    return lastResult;
                }

                return 0;
            }
        }
        catch (NoClassDefFoundError ncd)
        {
            ncd.printStackTrace();
            System.out.println("Possible problem loading Aspose Jars");
            return -24;
        }
        catch (Exception e)
        {
        }

        // Something went wrong if you got this far
        return -38;
    }

    private static int setWordInput(int resolution, int bitsPerPixel, Snowbnd snowServer)
    {
        // Resolution must be positive and bits per pixel 1, 8 or 24; otherwise -21. The target is
        // read at call time, so setIntermediateFormat must run first to take effect.
        if (0 >= resolution)
        {
            return -21;
        }

        if ((bitsPerPixel != 1) && (bitsPerPixel != 8) && (bitsPerPixel != 24))
        {
            return -21;
        }

        return snowServer.IMGLOW_set_document_input(resolution, bitsPerPixel, wordIntermediateFormat);
    }

    private static int setExcelInput(int resolution, int bitsPerPixel, Snowbnd snowServer)
    {
        // Same checks as setWordInput; the spreadsheet target is read when this runs.
        if (0 >= resolution)
        {
            return -21;
        }

        if ((bitsPerPixel != 1) && (bitsPerPixel != 8) && (bitsPerPixel != 24))
        {
            return -21;
        }

        return snowServer.IMGLOW_set_document_input(resolution, bitsPerPixel, excelIntermediateFormat);
    }

    private static int setPowerPointInput(int resolution, int bitsPerPixel, Snowbnd snowServer)
    {
        // Same checks as setWordInput; the presentation package target is read when this runs.
        if (0 >= resolution)
        {
            return -21;
        }

        if ((bitsPerPixel != 1) && (bitsPerPixel != 8) && (bitsPerPixel != 24))
        {
            return -21;
        }

        return snowServer.IMGLOW_set_document_input(resolution, bitsPerPixel, pptxIntermediateFormat);
    }

    @Override
    public int setIntermediateFormat(int inputOfficeFormat, int outputFormat)
    {
        // Picks the static conversion targets for an input family. Outputs 59, 79, 88 and 92 all
        // store 59, so asking for 79 makes later conversions produce 59. An unlisted output gives
        // -33 and an unlisted input -7, changing no field. Settings are class-wide and last for
        // every later call.
        switch (inputOfficeFormat)
        {
            case 85:
                switch (outputFormat)
                {
                    case 1:
                        pptLegacyIntermediateFormat = 1;
                        return 0;
                    case 59:
                    case 79:
                    case 88:
                    case 92:
                        pptxIntermediateFormat = 59;
                        return 0;
                    default:
                        return -33;
                }
            case 93:
                switch (outputFormat)
                {
                    case 59:
                    case 79:
                    case 88:
                    case 92:
                        wordIntermediateFormat = 59;
                        return 0;
                    case 86:
                        wordIntermediateFormat = 86;
                        return 0;
                    default:
                        return -33;
                }
            // 94 sets the Word and spreadsheet targets together; presentation targets stay as they
            // are.
            case 94:
                switch (outputFormat)
                {
                    case 59:
                    case 79:
                    case 88:
                    case 92:
                        wordIntermediateFormat = 59;
                        excelIntermediateFormat = 59;
                        return 0;
                    default:
                        return -33;
                }
            case 95:
                switch (outputFormat)
                {
                    case 59:
                    case 79:
                    case 88:
                    case 92:
                        excelIntermediateFormat = 59;
                        return 0;
                    case 84:
                        excelIntermediateFormat = 84;
                        return 0;
                    default:
                        return -33;
                }
            // Presentation packages accept 1, the 59 group, or 85; openDecodedStream uses the
            // stored value for input 100.
            case 100:
                switch (outputFormat)
                {
                    case 1:
                        pptxIntermediateFormat = 1;
                        return 0;
                    case 59:
                    case 79:
                    case 88:
                    case 92:
                        pptxIntermediateFormat = 59;
                        return 0;
                    case 85:
                        pptxIntermediateFormat = 85;
                        return 0;
                    default:
                        return -33;
                }
            default:
                return -7;
        }
    }
}
