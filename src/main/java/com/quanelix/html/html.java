/*
 * Turns an HTML document into page images, page counts, extracted text or PDF bytes for the
 * Snowbnd imaging library, by one of two routes. When the Snowbnd object's license path ends in
 * jar or xml, the HTML is converted to PDF with iText's html2pdf, and page, count, text and
 * page-extraction requests go to the library's PDF routines, using the page size and resolution
 * stored earlier by setDocumentInput and setDocumentPagesize. Otherwise layoutDocument runs a
 * built-in layout engine. parseDocument walks a 48 KiB window over the input byte by byte,
 * parseTag and parseAttributes update one shared ParseState (cursor, margins, font, list state and
 * up to eight nested table levels), and layoutText and flushText wrap text and draw it onto a 2550
 * by 3300 one-bit image. Pages before the requested one are laid out without drawing, and each
 * table is read twice: a measuring pass sizes its columns and rows, then a drawing pass rereads it
 * from a rewound buffer position.
 */
package com.quanelix.html;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.itextpdf.html2pdf.HtmlConverter;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.licensekey.LicenseKey;
import com.quanelix.rastermaster.SnowDocBuffer;
import com.quanelix.rastermaster.SnbdUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.zip.ZipFile;

import javax.swing.JEditorPane;
import javax.swing.text.EditorKit;

/**
 * The instance methods are the entry points the library calls for HTML input. The static methods
 * form the layout engine and keep all their state in the ParseState passed between them, so each
 * layoutDocument call starts from a fresh state.
 */
final public class html
        extends FormatFilter
        implements DocumentInputInterface
{
/**
 * Renders page firstPage with the built-in engine only, never trying the PDF route, and boxes the
 * result. On success that is the number of pages laid out up to that point; otherwise it is a
 * negative code from set_header or parseDocument.
 */
public static Integer open_html( Integer firstPage, Snowbnd snowLib, SnbdFileio infile )
    {
    return new Integer( layoutDocument( firstPage.intValue(), snowLib, infile, null ) );
    }

/**
 * Reads the java.version system property and splits it at its first dot into a first component and
 * the rest. It answers true when the first component is two or more characters long, or its first
 * character is above '1', or that character is above '0' and the rest begins with a character
 * above '5'. For a one-character first component of '1', the answer therefore depends on the digit
 * after the dot.
 */
public static boolean shouldUseInet()
    {
    String fromJava = System.getProperty( "java.version" );
    int firstDot = fromJava.indexOf( "." );
    // With no dot the whole string is the first component, and the rest falls back to "0" below.
    if ( 0 > firstDot )
        {
        firstDot = fromJava.length();
        }
    String firstDigit = fromJava.substring( 0, firstDot );
    String secondDigit = ( firstDot < fromJava.length() ) ? fromJava.substring( firstDot + 1 ) : "0";
    boolean result = false;
    if ( ( firstDigit.length() > 1 ) || ( firstDigit.charAt( 0 ) > '1' ) ||
         ( ( firstDigit.charAt( 0 ) > '0' ) &&
           ( secondDigit.charAt( 0 ) > '5' ) ) )
        {
        result = true;
        }
    return( result );
    }

/**
 * Registers the named editor kit class for text/html in JEditorPane's registry, then asks a new
 * pane for its text/html kit and tests the kit's toString. The registration outlasts this call, so
 * later text/html panes in the same application pick up the kit as well. The test relies on the
 * string beginning with the class name, as Object's default toString does. When the class cannot
 * be loaded, the pane hands back a different kit and the answer is false.
 */
public static boolean inetJarDetected()
    {
    boolean result = false;
    JEditorPane.registerEditorKitForContentType( "text/html",
                                                 "com.inet.html.InetHtmlEditorKit" );
    JEditorPane myPane = new JEditorPane();
    EditorKit kit = myPane.getEditorKitForContentType( "text/html" );
    if ( kit.toString().startsWith( "com.inet.html.InetHtmlEditorKit" ) )
        {
        result = true;
        }
    return( result );
    }

/**
 * Reports true without looking at the input or the flags. extractText decides at call time whether
 * the text comes from the PDF route or from the built-in engine.
 */
@Override
public boolean hasText( Snowbnd snowLib, SnbdFileio fdibInf,
                        int flags )
    {
    return( true );
    }

/**
 * Reads the whole input into memory and converts it to PDF bytes with html2pdf. It returns null
 * when the license path ends in neither jar nor xml, or when any step throws. A null result is
 * what sends decompressImage, getPages, extractText and extract_pdf_page to their fallbacks, so
 * the license lookup is the switch between the two routes.
 */
private byte[] convertHtmlToPdf( Snowbnd snowLib, SnbdFileio fdibInf )
    {
    byte [] pdfBytes = null;
    try
        {
        // The seek to 0 is needed because other methods in this class read the same SnbdFileio and
        // may leave its position elsewhere; getLength sizes the array and the read.
        byte [] htmlBytes = new byte[ fdibInf.getLength() ];
        fdibInf.seek( 0, 0 );
        fdibInf.readFully( htmlBytes, 0, fdibInf.getLength() );

        // The parameter is replaced only locally, so the caller's reference is unchanged. The new
        // object serves only for the license path and the page-size getters below.
        if ( null == snowLib )
            {
            snowLib = new Snowbnd();
            }
        // A path ending in jar is opened as an archive, and its entry itextkey-html-java.xml is
        // streamed into LicenseKey before the archive is closed.
        String license_path = snowLib.IMGLOW_get_license_path();
        if ( license_path.endsWith( "jar" ) )
            {
            ZipFile zipFile = new ZipFile( license_path );
            LicenseKey.loadLicenseFile(
                    zipFile.getInputStream( zipFile.getEntry( "itextkey-html-java.xml" ) ) );
            zipFile.close();
            }
        else if ( license_path.endsWith( "xml" ) )
            {
            // For a path ending in xml, the key file is looked for in the same directory. The last
            // backslash marks the directory, or the last slash when there is no backslash, and the
            // fixed file name is appended after a backslash. A separator at index 0, or none at
            // all, loads nothing, and conversion still goes ahead.
            int slashPos = license_path.lastIndexOf( (int) '\\' );
            if( 0 > slashPos )
                {
                slashPos = license_path.lastIndexOf( (int) '/' );
                }
            if ( 0 < slashPos )
                {
                String licensePath = license_path.substring( 0, slashPos );
                LicenseKey.loadLicenseFile( licensePath + "\\itextkey-html-java.xml" );
                }
            }
        else
            {
            // Any other license path returns null before anything is converted, which makes the
            // callers use the built-in engine.
            return null;
            }
        ByteArrayInputStream htmlStream = new ByteArrayInputStream( htmlBytes );
        ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
        PdfWriter pdfWriter = new PdfWriter( pdfStream );
        PdfDocument pdfDoc = new PdfDocument( pdfWriter );
        // The stored page size is multiplied by 72 to give PDF points, so it is read as inches;
        // 8.5 by 11, for example, gives 612 by 792 points.
        pdfDoc.setDefaultPageSize( new PageSize( (float) ( 72.0 * snowLib.getHtmlPageWidth() ), (float) ( 72.0 * snowLib.getHtmlPageHeight() ) ) );
        HtmlConverter.convertToPdf( htmlStream, pdfDoc );
        pdfBytes = pdfStream.toByteArray();
        pdfWriter.close();
        }
    catch( Exception e )
        {
        // On any exception the stack trace is printed and pdfBytes is returned as it stands, which
        // is null unless toByteArray had already run.
        e.printStackTrace();
        }
    return( pdfBytes );
    }

/**
 * Renders pageNumber into snowLib, either from the converted PDF or, when there is none, with the
 * built-in engine. The engine draws its own fixed 2550 by 3300 one-bit page whatever resolution,
 * depth or page size is stored. An exception from either route gives -38.
 */
@Override
public int decompressImage( int pageNumber, Snowbnd snowLib, SnbdFileio fdibInf, String saveFileName )
    {
    int result = 0;
    DataInputStream pdfStream = null;
    byte [] pdfBytes = null;
    try
        {
        pdfBytes = convertHtmlToPdf( snowLib, fdibInf );
        if ( null != pdfBytes )
            {
            // The resolution, depth and page size stored by setDocumentInput and
            // setDocumentPagesize are passed to the library together with the constant 59 before
            // the in-memory PDF is decoded.
            snowLib.IMGLOW_set_document_input( snowLib.getHtmlResolution(),
                    snowLib.getHtmlBitsPerPix(),
                    59, snowLib.getHtmlPageWidth(), snowLib.getHtmlPageHeight() );
            pdfStream = new DataInputStream( new ByteArrayInputStream( pdfBytes ) );
            result = snowLib.IMG_decompress_bitmap( pdfStream, pageNumber );
            }
        else
            {
            // no licensed HTML to PDF converter: the SDK's own layout engine draws the page
            result = layoutDocument( pageNumber, snowLib, fdibInf, null );
            }
        }
        catch( Exception e )
            {
            // Exceptions from the library call or from the built-in engine end up here;
            // convertHtmlToPdf catches its own.
            result = -38;
            }
    return( result );
    }

/**
 * Counts pages from the converted PDF, or else lays out the whole document with the built-in
 * engine through countPages. Exceptions give -38.
 */
@Override
public int getPages( SnbdFileio fdibInf, Snowbnd snowLib, String saveToPathname )
    {
    int pages = 0;
    Snowbnd tmpLib = null;
    byte [] pdfBytes = null;
    try
        {
        pdfBytes = convertHtmlToPdf( snowLib, fdibInf );
        if ( null != pdfBytes )
            {
            // A new Snowbnd receives the document-input settings, leaving the caller's snowLib as
            // it was; only the page count is taken from it.
            tmpLib = new Snowbnd();
            tmpLib.IMGLOW_set_document_input( snowLib.getHtmlResolution(),
                    snowLib.getHtmlBitsPerPix(),
                    59, snowLib.getHtmlPageWidth(), snowLib.getHtmlPageHeight() );
            pages = tmpLib.IMGLOW_get_pages( new DataInputStream( new ByteArrayInputStream( pdfBytes ) ) );
            }
        else
            {
            // The new Snowbnd takes the page header that layoutDocument installs with set_header,
            // so the caller's object is not touched.
            pages = countPages( fdibInf, new Snowbnd() );
            }
        }
    catch( Exception e )
        {
        pages = -38;
        }
    return( pages );
    }

/**
 * Stores bits per pixel and resolution on snowLib for the PDF route to read later, and returns 0.
 * The resolution is narrowed to a short, so it must fit in that range.
 */
@Override
public int setDocumentInput( int resolution, int bitsPerPixel, int imgFormat, Snowbnd snowLib )
    {
    snowLib.setHtmlBitsPerPix( bitsPerPixel );
    snowLib.setHtmlResolution( (short) resolution );
    return( 0 );
    }

/**
 * Stores the page size for convertHtmlToPdf, which multiplies it by 72 to get points, and for the
 * document-input call of the PDF route. The built-in engine keeps its own fixed page size.
 */
@Override
public int setDocumentPagesize( double width, double height, Snowbnd snowLib )
    {
    snowLib.setHtmlPageWidth( width );
    snowLib.setHtmlPageHeight( height );
    return( 0 );
    }


// lays out the document and draws page firstPage; the text drawn on it goes to drawnText when given
private static final int layoutDocument( int firstPage, Snowbnd snowLib, SnbdFileio infile, StringBuilder drawnText )
    {
    // Builds a fresh ParseState with fixed capacity: eight table nesting levels of 128 rows by 32
    // cells, 256 style entries and a 768-byte pending text run. It then sets up a one-bit page
    // image, runs parseDocument, and copies the image into snowLib only if the target page was
    // reached. It returns pageIndex + 1 on success, or the negative code from set_header or
    // parseDocument.
    int result = 0;
    ParseState ps = new ParseState();
    Dib dib = null;
    // The input is read through a 49152-byte window, which advance refills when bufPos reaches its
    // end.
    ps.buffer = new byte[ 49152 ];
    if ( ps.buffer == null )
        {
        return ( -1 );
        }
    ps.text = new TextBuffer();
    ps.text.data = new byte[ 768 ];
    // Every level, row, cell and border object is created up front, because the parsing methods
    // index straight into these arrays.
    ps.tables = new TableLevel[ 8 ];
    for( int i = 0; i < 8; ++i )
        {
        ps.tables[ i ] = new TableLevel();
        ps.tables[ i ].colSpan = new int[ 32 ];
        ps.tables[ i ].colActive = new byte[ 32 ];
        ps.tables[ i ].colHeader = new byte[ 32 ];
        ps.tables[ i ].borders = new BorderStyle[ 4 ];
        for( int j = 0; j < 4; ++j )
            {
            ps.tables[ i ].borders[ j ] = new BorderStyle();
            }
        ps.tables[ i ].rows = new RowInfo[ 128 ];
        for( int j = 0; j < 128; ++j )
            {
            ps.tables[ i ].rows[ j ] = new RowInfo();
            ps.tables[ i ].rows[ j ].cells = new CellInfo[ 32 ];
            for( int k = 0; k < 32; ++k )
                {
                ps.tables[ i ].rows[ j ].cells[ k ] = new CellInfo();
                ps.tables[ i ].rows[ j ].cells[ k ].pos = new Position();
                }
            }
        }
    // Each of the 256 stylesheet entries gets a 64-byte selector and a 64-byte font family.
    ps.fonts = new FontEntry[ 256 ];
    for( int i = 0; i < 256; ++i )
        {
        ps.fonts[ i ] = new FontEntry();
        ps.fonts[ i ].selector = new byte[ 64 ];
        ps.fonts[ i ].family = new byte[ 64 ];
        }
    // drawnText is null for rendering and page counting. Only extractText passes a builder, and
    // drawString then records each run it draws.
    ps.drawnText = drawnText;
    ps.input = infile;
    ps.input.seek( 0, 0 );
    // The window is zeroed before the first read, so any bytes the read leaves unfilled stay 0; a
    // 0 byte ends the loops in parseDocument and layoutText.
    SnbdUtil.Fmemset( ps.buffer, 0, 49152 );
    infile.readFully( ps.buffer, 0, 49152 );
    ps.bufPos = ps.streamPos = 0;

    // Size in points; applyFont turns 12 points into 12 * 300 / 72 = 50 pixels.
    ps.fontSize = 12;
    // letter-sized page rendered at 300 dpi
    int pageWidth = 2550;
    int pageHeight = 3300;
    // Bytes per row of the one-bit image as given by size_for_long; the image size in the header
    // is this value times the page height.
    int rowBytes = SnbdUtil.size_for_long( pageWidth, 1 );

    dib = new Dib();
    dib.header = new Dib_Head();
    // Header for a one-bit, uncompressed 2550 by 3300 image. Both resolution fields hold 300, the
    // pixels-per-inch figure that applyFont and the point-to-pixel conversions also use.
    dib.header.biSize = 40;
    dib.header.biWidth = pageWidth;
    dib.header.biHeight = pageHeight;
    dib.header.biPlanes = 1;
    dib.header.biBitCount = 1;
    dib.header.biCompression = 0;
    dib.header.biXPelsPerMeter = 300;
    dib.header.biYPelsPerMeter = 300;
    dib.header.biClrUsed = 0;
    dib.header.biClrImportant = 0;
    dib.header.biSizeImage = rowBytes * pageHeight;
    // A one-bit image has 1 << 1 = 2 palette entries, which create_dib_palette fills in.
    dib.pRgb = new Rgbquad[ 1 << dib.header.biBitCount ];
    for( int i = 0; i < 1 << dib.header.biBitCount; ++i )
        {
        dib.pRgb[ i ] = new Rgbquad();
        }
    SnbdUtil.create_dib_palette( dib, "tiff" );

    SnowDocBuffer dbuf = new SnowDocBuffer();
    // The header is installed on snowLib before anything is drawn; a negative result returns at
    // once, without parsing.
    result = snowLib.set_header( dib );
    if( result < 0 )
        {
        return( result );
        }
    // All drawing goes through this Graphics on dbuf's image. The page is cleared to white and the
    // pen set to black for text, rules and borders.
    ps.graphics = dbuf.createImage( snowLib, pageWidth, pageHeight ).createGraphics();
    // The clip box starts as the whole page. computeCellBounds narrows it to the current line or
    // cell, and layoutText wraps text against its width.
    ps.clip = new ClipBounds();
    ps.clip.left = 0;
    ps.clip.top = 0;
    ps.clip.right = pageWidth;
    ps.clip.bottom = pageHeight;
    ps.graphics.setColor( new Color( 255, 255, 255 ) );
    ps.graphics.fillRect( 0, 0, pageWidth, pageHeight );
    ps.graphics.setColor( new Color( 0, 0, 0 ) );
    ps.margins = new PageMargins();
    ps.listState = new ListState();
    ps.pageSize = new Position();
    ps.cursor = new Position();
    ps.fontName = new byte[ 64 ];
    ps.pageSize.x = pageWidth;
    ps.pageSize.y = pageHeight;
    // Margins are 75 pixels, a quarter inch at 300 pixels per inch, so text runs from x 75 to 2475
    // and from y 75 to 3225.
    ps.margins.top = 75;
    ps.margins.left = 75;
    ps.margins.bottom = (int)( ps.pageSize.y - 75.0 );
    ps.margins.right = (int)( ps.pageSize.x - 75.0 );
    ps.cursor.x = ps.margins.left;
    ps.cursor.y = ps.margins.top;
    ps.bold = 0;
    ps.italic = 0;
    ps.underline = 0;
    // Line and table heights start at 50 pixels, the height of a 12 point line at this resolution.
    ps.tableHeight = 50;
    ps.lineHeight = 50;
    ps.maxLineHeight = 0;
    "Times New Roman".getBytes( 0, 15, ps.fontName, 0 );
    // applyFont sets the Graphics font and metrics before any text is measured. Clearing fontDirty
    // afterwards saves a second rebuild on the first appendText.
    applyFont( ps );
    ps.fontDirty = 0;
    ps.done = 0;
    ps.preformatted = 0;
    ps.dlDepth = 0;
    ps.dtOpen = 0;
    ps.liOpen = 0;

    ps.pageIndex = 0;
    // Only the low 23 bits of the page number are used, so any higher bits are ignored; countPages
    // passes 999999, which fits within them.
    ps.targetPage = firstPage & 0x007FFFFF;
    // Page indexes count from 0. With target 0, drawing starts at once. Otherwise seeking is set,
    // and earlier pages are laid out without drawing until a page break brings pageIndex up to the
    // target.
    if ( ps.pageIndex == ps.targetPage )
        {
        ps.seeking = 0;
        }
    else
        {
        ps.seeking = 1;
        }
    result = parseDocument( ps );
    // The image is copied into snowLib only when seeking has ended, which means the target page
    // was reached. A target past the end leaves snowLib's image data as it was.
    if ( ( result >= 0 ) && ( 0 == ps.seeking ) )
        {
        dbuf.getImageData( snowLib, dib.header.biHeight, dib.header.biWidth );
        }
    if ( result >= 0 )
        {
        // Success returns pageIndex + 1. For countPages, whose target is never reached, this is
        // the total: a document that breaks onto a new page twice returns 3.
        result = ( ps.pageIndex + 1 );
        }
    return ( result );
    }

/**
 * Moves one byte forward, both in the window (bufPos) and in the input (streamPos), and refills
 * the window when bufPos reaches 49152. Forward steps in the parsing loops go through here so that
 * the refill happens the moment the window runs out.
 */
static final void advance( ParseState ps )
    {
    ps.bufPos++;
    ps.streamPos++;
    if ( 49152 == ps.bufPos )
        {
        // Inside a table, the measuring pass must later rewind to tables[0].resumePos, so the
        // bytes from there onward are kept: they move to the front, and only resumePos new bytes
        // are read after them. With resumePos 40000, for example, the last 9152 bytes move to
        // 0..9151, 40000 bytes are read in at 9152, bufPos becomes 9152, and every saved position
        // drops by 40000.
        if ( ( -1 != ps.tableIndex ) && ( 1 == ps.inTable ) )
            {
            int remainder = ( 49152 - ps.tables[ 0 ].resumePos );
            for( int i = 0; i < remainder; ++i )
                {
                ps.buffer[ i ] = ps.buffer[ ps.tables[ 0 ].resumePos + i ];
                }
            // The freed tail is zeroed first, so any bytes the read does not fill read as 0.
            for( int i = 0; i < ps.tables[ 0 ].resumePos; ++i )
                {
                ps.buffer[ remainder + i ] = 0;
                }
            ps.input.readFully( ps.buffer, remainder, ps.tables[ 0 ].resumePos );
            ps.bufPos = remainder;
            // Nested levels' positions shift by the same amount, and level 0's resume point
            // becomes 0, the start of the window.
            for( int i = 1; i <= ps.tableIndex; ++i )
                {
                ps.tables[ i ].resumePos -= ps.tables[ 0 ].resumePos;
                ps.tables[ i ].startPos -= ps.tables[ 0 ].resumePos;
                }
            ps.tables[ 0 ].startPos -= ps.tables[ 0 ].resumePos;
            ps.tables[ 0 ].resumePos = 0;
            }
        else
            {
            // Outside tables nothing has to be kept, so the whole window is replaced.
            SnbdUtil.Fmemset( ps.buffer, 0, 49152 );
            ps.input.readFully( ps.buffer, 0, 49152 );
            ps.bufPos = 0;
            }
        }
    }

/**
 * Maps '0' to '9' onto 0 to 9 and lower-case 'a' to 'f' onto 10 to 15. Any other byte, upper-case
 * hex letters included, gives 0.
 */
static final int hexDigitValue( byte digit )
    {
    int result = 0;
    switch( digit )
        {
        case (byte)'a' :
            {
            result = 10;
            break;
            }
        case (byte)'b' :
            {
            result = 11;
            break;
            }
        case (byte)'c' :
            {
            result = 12;
            break;
            }
        case (byte)'d' :
            {
            result = 13;
            break;
            }
        case (byte)'e' :
            {
            result = 14;
            break;
            }
        case (byte)'f' :
            {
            result = 15;
            break;
            }
        case (byte)'0' :
        case (byte)'1' :
        case (byte)'2' :
        case (byte)'3' :
        case (byte)'4' :
        case (byte)'5' :
        case (byte)'6' :
        case (byte)'7' :
        case (byte)'8' :
        case (byte)'9' :
            {
            // Masking with 0xFF gives the byte's unsigned code before '0' is subtracted; '7', for
            // example, gives 55 - 48 = 7.
            result = (int)digit & 0x00FF;
            result -= (int)'0';
            break;
            }
        default :
            {
            break;
            }
        }
    return( result );
    }

/**
 * Reads digitCount hex digits from firstChar on. With two digits the loop runs once and the result
 * is first * 16 + second: "41" gives 4 * 16 + 1 = 65.
 */
static final int parseHex( byte [] text, int firstChar, int digitCount )
    {
    int value = 0;
    int i = 0;
    for( i = 0; i < digitCount - 1; ++i )
        {
        value = hexDigitValue( text[ i + firstChar ] );
        int j = digitCount - 1;
        while( j > 0 )
            {
            value *= 16;
            --j;
            }
        }
    return( value + hexDigitValue( text[ i + firstChar ] ) );
    }

/**
 * Moves bufPos past the rest of a table without laying it out. Nested TABLE tags are counted, so
 * only the matching /TABLE ends the skip. Tag names match only in all upper or all lower case, and
 * the scan stays within the current window, stopping at its end.
 */
static final void skipTable( ParseState ps )
    {
    int nested = 0;
    boolean done = false;
    int localPos = ps.bufPos;
    // Each pass moves to the next '<' and steps past it, so the tag name is compared from its
    // first letter.
    while( ( false == done ) && ( localPos < 49152 ) )
        {
        while( ( localPos < 49152 ) && ( '<' != ps.buffer[ localPos ] ) )
            {
            localPos++;
            }
        localPos++;
        if ( ( 0 == matchPrefix( ps.buffer, localPos, "TABLE", 5 ) ) ||
             ( 0 == matchPrefix( ps.buffer, localPos, "table", 5 ) ) )
            {
            while( ( localPos < 49152 ) && ( '>' != ps.buffer[ localPos ] ) )
                {
                localPos++;
                }
            localPos++;
            nested++;
            }
        // A closing tag met at nesting 0 matches the table being skipped; deeper closing tags only
        // lower the count.
        if ( ( 0 == matchPrefix( ps.buffer, localPos, "/TABLE", 6 ) ) ||
             ( 0 == matchPrefix( ps.buffer, localPos, "/table", 6 ) ) )
            {
            while( ( localPos < 49152 ) && ( '>' != ps.buffer[ localPos ] ) )
                {
                localPos++;
                }
            localPos++;
            if ( nested == 0 )
                {
                done = true;
                }
            else
                {
                --nested;
                }
            }
        }
    // bufPos is set one byte before the stop point and advance then moves onto it, so a scan that
    // reached the end of the window triggers the usual refill.
    ps.bufPos = Math.min( localPos, 49152 ) - 1;
    advance( ps );
    }

/**
 * Returns all eight levels to their starting state once the outermost table has been drawn. Every
 * column becomes active with no span or header mark, no row or column is selected (-1), and every
 * row and cell sits at the top-left margin.
 */
static final void resetTables( ParseState ps )
    {
    for( int i = 0; i < 8; ++i )
        {
        for( int j = 0; j < 32; ++j )
            {
            ps.tables[ i ].colSpan[ j ] = 0;
            ps.tables[ i ].colActive[ j ] = 1;
            ps.tables[ i ].colHeader[ j ] = 0;
            }
        ps.tables[ i ].level = 0;
        ps.tables[ i ].hasHeight = 0;
        ps.tables[ i ].open = 0;
        ps.tables[ i ].widthMode = 0;
        ps.tables[ i ].hasNested = 0;
        ps.tables[ i ].distribute = 0;
        ps.tables[ i ].cellOpen = 0;
        ps.tables[ i ].spanIndex = 0;
        ps.tables[ i ].colIndex = -1;
        ps.tables[ i ].rowIndex = -1;
        ps.tables[ i ].startPos = 0;
        ps.tables[ i ].rowCount = 0;
        ps.tables[ i ].borderWidth = 0;
        ps.tables[ i ].resumePos = 0;
        for( int j = 0; j < 128; ++j )
            {
            ps.tables[ i ].rows[ j ].cellCount = 0;
            ps.tables[ i ].rows[ j ].height = 0;
            ps.tables[ i ].rows[ j ].bottom = ps.margins.top;
            ps.tables[ i ].rows[ j ].top = ps.margins.top;
            for( int k = 0; k < 32; ++k )
                {
                ps.tables[ i ].rows[ j ].cells[ k ].spanned = 0;
                ps.tables[ i ].rows[ j ].cells[ k ].span = 0;
                ps.tables[ i ].rows[ j ].cells[ k ].right = ps.margins.left;
                ps.tables[ i ].rows[ j ].cells[ k ].left = ps.margins.left;
                ps.tables[ i ].rows[ j ].cells[ k ].pos.x = ps.margins.left;
                ps.tables[ i ].rows[ j ].cells[ k ].pos.y = ps.margins.top;
                }
            }
        }
    }

/**
 * Spreads columns evenly. The column width is the table width, or the text width between the
 * margins when the table has none, divided by row 0's cell count. In every row, each active
 * column's left edge is pushed right to at least the previous edge plus that width, then clamped
 * to the right margin. For example, 2400 pixels over 3 cells gives 800, which puts the columns at
 * 75, 875 and 1675 when the first starts at 75.
 */
static final void distributeColumnWidths( ParseState ps )
    {
    int table = ps.tableIndex;
    int colWidth;
    if ( 0 == ps.tables[ table ].width )
        {
        colWidth = ( ps.margins.right - ps.margins.left ) / ps.tables[ table ].rows[ 0 ].cellCount;
        }
    else
        {
        colWidth = ps.tables[ table ].width / ps.tables[ table ].rows[ 0 ].cellCount;
        }
    for( int i = 0; i < 128; ++i )
        {
        for( int j = 1; j < 32; ++j )
            {
            if ( ( 1 == ps.tables[ table ].colActive[ j ] ) &&
                 ( ps.tables[ table ].rows[ i ].cells[ j - 1 ].left + colWidth > ps.tables[ table ].rows[ i ].cells[ j ].left ) )
                {
                ps.tables[ table ].rows[ i ].cells[ j ].left = ps.tables[ table ].rows[ i ].cells[ j - 1 ].left + colWidth;
                }
            if ( ps.tables[ table ].rows[ i ].cells[ j ].left > ps.margins.right )
                {
                ps.tables[ table ].rows[ i ].cells[ j ].left = ps.margins.right;
                }
            }
        }
    // Clearing distribute and widthMode marks the spreading as done and leaves the table in
    // widthMode 0.
    ps.tables[ table ].distribute = 0;
    ps.tables[ table ].widthMode = 0;
    }

/**
 * Used after a page break inside a nested table, and only for nested levels (tableIndex above 0).
 * It finds the next /TABLE after bufPos in the window and, if there is one, resets every level up
 * to the current one so that its rows start at the cursor's new y. The current level goes back to
 * its startPos, the start of its current row as set by TR, with no row selected. Outer levels
 * resume just after the /TABLE that was found, at row 0.
 */
static final void restartTableLayout( ParseState ps )
    {
    int localPos = ps.bufPos;
    if ( 0 < ps.tableIndex )
        {
        int found = 0;
        while( ( 0 == found ) && ( localPos < 49152 ) )
            {
            while( ( localPos < 49152 ) && ( '<' != ps.buffer[ localPos ] ) )
                {
                localPos++;
                }
            localPos++;
            // Any tag other than /TABLE sends the scan on to the next '<'.
            if ( ( 0 != matchPrefix( ps.buffer, localPos, "/TABLE", 6 ) ) &&
                 ( 0 != matchPrefix( ps.buffer, localPos, "/table", 6 ) ) )
                {
                continue;
                }
            while( ( localPos < 49152 ) && ( '>' != ps.buffer[ localPos ] ) )
                {
                localPos++;
                }
            localPos++;
            found = 1;
            }
        if ( 1 == found )
            {
            for( int i = 0; i <= ps.tableIndex; ++i )
                {
                for( int j = 0; j < 128; ++j )
                    {
                    ps.tables[ i ].rows[ j ].top = ps.cursor.y;
                    ps.tables[ i ].rows[ j ].bottom = ps.cursor.y;
                    ps.tables[ i ].rows[ j ].height = 0;
                    for( int k = 0; k < 32; ++k )
                        {
                        ps.tables[ i ].rows[ j ].cells[ k ].pos.y = ps.cursor.y;
                        }
                    }
                ps.tables[ i ].rowCount = 0;
                ps.tables[ i ].level = i;
                if ( i == ps.tableIndex )
                    {
                    ps.tables[ i ].resumePos = ps.tables[ i ].startPos;
                    ps.tables[ i ].rowIndex = -1;
                    }
                else
                    {
                    ps.tables[ i ].resumePos = localPos;
                    ps.tables[ i ].startPos = localPos;
                    ps.tables[ i ].rowIndex = 0;
                    }
                }
            }
        }
    }

/**
 * Empties the current table's rows so layout on the new page starts at the cursor's y. The current
 * row's cell count is copied into row 0, because distributeColumnWidths divides by row 0's count.
 */
static final void clearRowsForNewPage( ParseState ps )
    {
    int table = ps.tableIndex;
    int cellCount = ps.tables[ table ].rows[ ps.tables[ table ].rowIndex ].cellCount;
    for( int i = 0; i < 128; ++i )
        {
        ps.tables[ table ].rows[ i ].cellCount = 0;
        ps.tables[ table ].rows[ i ].top = ps.cursor.y;
        ps.tables[ table ].rows[ i ].bottom = ps.cursor.y;
        ps.tables[ table ].rows[ i ].height = 0;
        for( int j = 0; j < 32; ++j )
            {
            ps.tables[ table ].rows[ i ].cells[ j ].pos.y = ps.cursor.y;
            ps.tables[ table ].rows[ i ].cells[ j ].spanned = 0;
            ps.tables[ table ].rows[ i ].cells[ j ].span = 0;
            }
        }
    // rowIndex -1 makes the next TR start again at row 0.
    ps.tables[ table ].rows[ 0 ].cellCount = cellCount;
    ps.tables[ table ].rowIndex = -1;
    }

/**
 * Moves colIndex to the next cell. It steps past the current cell's own span when it has one,
 * otherwise past the column's span, then past any cells covered by a rowspan from above. For
 * example, at column 1 with span 2, where column 3 is covered, the next cell is column 4. Nothing
 * happens while no row is open (rowIndex -1).
 */
static final void advanceCell( ParseState ps )
    {
    int table = ps.tableIndex;
    int row = ps.tables[ table ].rowIndex;
    int col = ps.tables[ table ].colIndex;
    if ( -1 < row )
        {
        int next;
        if ( 0 != ps.tables[ table ].rows[ row ].cells[ col ].span )
            {
            next = col + ps.tables[ table ].rows[ row ].cells[ col ].span;
            }
        else
            {
            next = col + ps.tables[ table ].colSpan[ col ];
            }
        while( 1 == ps.tables[ table ].rows[ row ].cells[ next ].spanned )
            {
            next++;
            }
        ps.tables[ table ].colIndex = next;
        }
    }

/**
 * Handles ROWSPAN. In the next rowSpan - 1 rows, the cells below the current one, across the
 * column's span, are marked spanned and given the cell's span, so advanceCell and the TD handler
 * skip them. For example, rowspan 3 at row 2, column 1 with span 1, marks column 1 of rows 3 and
 * 4. A rowspan of 1 or less marks nothing, and marking stops at 128 rows and 32 columns.
 */
static final void spanCells( ParseState ps, int rowSpan )
    {
    int table = ps.tableIndex;
    int row = ps.tables[ table ].rowIndex;
    int col = ps.tables[ table ].colIndex;
    int span;
    if ( 0 != ps.tables[ table ].rows[ row ].cells[ col ].span )
        {
        span = ps.tables[ table ].rows[ row ].cells[ col ].span;
        }
    else
        {
        span = ps.tables[ table ].colSpan[ col ];
        }
    for( int i = row + 1; ( i < row + rowSpan ) && ( i < 128 ); ++i )
        {
        for( int j = col; ( j < col + ps.tables[ table ].colSpan[ col ] ) && ( j < 32 ); ++j )
            {
            ps.tables[ table ].rows[ i ].cells[ j ].spanned = 1;
            ps.tables[ table ].rows[ i ].cells[ j ].span = (byte) span;
            }
        }
    }

/**
 * Lines columns up across rows. For each of the 32 columns it takes the largest left edge among
 * the 128 rows, or row 1's left edge once the column is no longer active, and writes that value
 * into every row. Calling it right after positionCell keeps a single vertical edge per column.
 */
static final void equalizeRowHeights( ParseState ps )
    {
    int table = ps.tableIndex;
    for( int j = 0; j < 32; ++j )
        {
        float left = ps.tables[ table ].rows[ 0 ].cells[ j ].left;
        for( int i = 1; i < 128; ++i )
            {
            if ( 0 == ps.tables[ table ].colActive[ j ] )
                {
                left = ps.tables[ table ].rows[ i ].cells[ j ].left;
                i = 128;
                }
            else if ( left < ps.tables[ table ].rows[ i ].cells[ j ].left )
                {
                left = ps.tables[ table ].rows[ i ].cells[ j ].left;
                }
            }
        for( int i = 0; i < 128; ++i )
            {
            ps.tables[ table ].rows[ i ].cells[ j ].left = left;
            }
        }
    }

/**
 * Runs when a cell ends during the measuring pass, and for list items in tables. It records where
 * the cell's text starts. When the text reaches past the next column's left edge, it pushes that
 * column and every column after it to the right, in every row. It also lowers the cell's and the
 * row's bottom to the end of the current line.
 */
static final void positionCell( ParseState ps )
    {
    int found = 0;
    float lineBottom = ps.cursor.y + ps.lineHeight;
    int table = ps.tableIndex;
    int row = ps.tables[ table ].rowIndex;
    int col = ps.tables[ table ].colIndex;
    int span = ps.tables[ table ].colSpan[ col ];
    ps.tables[ table ].rows[ row ].cells[ col ].pos.x = ps.cursor.x;
    // Widening applies to nested tables; to a top-level table without nested tables that is in
    // widthMode 0, or in widthMode 1 on a header column; and to any cell whose right edge passes
    // the next column's left edge, as long as there is no nested table or the nested table's
    // column here is still active.
    if ( ( 0 < table ) ||
         ( ( 0 == table ) && ( 0 == ps.tables[ table ].hasNested ) &&
           ( ( 0 == ps.tables[ table ].widthMode ) ||
             ( ( 1 == ps.tables[ table ].widthMode ) && ( 1 == ps.tables[ table ].colHeader[ col ] ) ) ) ) ||
         ( ( ( 0 == ps.tables[ table ].hasNested ) ||
             ( ( 1 == ps.tables[ table ].hasNested ) && ( 1 == ps.tables[ table + 1 ].colActive[ col ] ) ) ) &&
           ( ps.tables[ table ].rows[ row ].cells[ col ].right > ps.tables[ table ].rows[ row ].cells[ col + span ].left ) ) )
        {
        // A header column (SCOPE=column) is frozen once a row below the first reaches it, so later
        // rows no longer widen it.
        if ( ( 1 == ps.tables[ table ].colHeader[ col ] ) && ( 0 < row ) )
            {
            ps.tables[ table ].colActive[ col ] = 0;
            }
        if ( 1 == ps.tables[ ps.tableIndex ].colActive[ col ] )
            {
            // find the first row whose next column starts left of the widest text so far
            float extent = ps.tables[ table ].rows[ row ].cells[ col ].right;
            int i = 0;
            while( ( 0 == found ) && ( i < 128 ) )
                {
                int colSpan = ps.tables[ table ].colSpan[ col ];
                // The scan carries the previous row's next-column edge in extent. With this cell's
                // right edge at 900 and row 0's next column at 800, row 0 already triggers, and
                // extent stays 900.
                if ( extent > ps.tables[ table ].rows[ i ].cells[ col + colSpan ].left )
                    {
                    found = 1;
                    continue;
                    }
                extent = ps.tables[ table ].rows[ i ].cells[ col + colSpan ].left;
                i++;
                }
            if ( 1 == found )
                {
                // The new edge leaves room for border and padding: with border 0 and padding 10,
                // an extent of 900 gives 910, clamped to the right margin.
                float newLeft = extent + ( ps.tables[ ps.tableIndex ].borderWidth + ps.tables[ ps.tableIndex ].cellPadding );
                if ( newLeft > ps.margins.right )
                    {
                    newLeft = ps.margins.right;
                    }
                // In every row, where the edge after a cell from col onward lies left of newLeft,
                // that cell and all cells after it move right by the missing distance, clamped to
                // the right margin, so columns keep their order. With newLeft 910 and an edge at
                // 800, the shift is 110.
                for( int r = 0; r < 128; ++r )
                    {
                    for( int j = col; j < 32; ++j )
                        {
                        int cellSpan;
                        if ( 0 != ps.tables[ table ].rows[ r ].cells[ j ].span )
                            {
                            cellSpan = ps.tables[ table ].rows[ r ].cells[ j ].span;
                            }
                        else
                            {
                            cellSpan = ps.tables[ table ].colSpan[ col ];
                            }
                        if ( ( j + cellSpan < 32 ) &&
                             ( ps.tables[ table ].rows[ r ].cells[ j + cellSpan ].left < newLeft ) )
                            {
                            float shift = newLeft - ps.tables[ table ].rows[ r ].cells[ j + cellSpan ].left;
                            for( int k = j + cellSpan; k < 32; ++k )
                                {
                                ps.tables[ table ].rows[ r ].cells[ k ].left += shift;
                                if ( ps.tables[ table ].rows[ r ].cells[ k ].left > ps.margins.right )
                                    {
                                    ps.tables[ table ].rows[ r ].cells[ k ].left = ps.margins.right;
                                    }
                                ps.tables[ table ].rows[ r ].cells[ k ].right += shift;
                                if ( ps.tables[ table ].rows[ r ].cells[ k ].right > ps.margins.right )
                                    {
                                    ps.tables[ table ].rows[ r ].cells[ k ].right = ps.margins.right;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    // Whether or not anything widened, the cell's bottom becomes at least the bottom of the
    // current line, and the row's bottom follows its lowest cell.
    if ( lineBottom > ps.tables[ table ].rows[ row ].cells[ col ].pos.y )
        {
        ps.tables[ table ].rows[ row ].cells[ col ].pos.y = lineBottom;
        }
    if ( ps.tables[ table ].rows[ row ].cells[ col ].pos.y > ps.tables[ table ].rows[ row ].bottom )
        {
        ps.tables[ table ].rows[ row ].bottom = ps.tables[ table ].rows[ row ].cells[ col ].pos.y;
        }
    }

/**
 * Sets ps.clip to the box that text must fit in: layoutText wraps at its width and flushText
 * aligns against its right edge. Outside a table the box runs from the cursor to the right and
 * bottom margins.
 */
static final void computeCellBounds( ParseState ps )
    {
    float left = ps.cursor.x;
    if ( 1 == ps.inTable )
        {
        int table = ps.tableIndex;
        int row = ps.tables[ table ].rowIndex;
        int col = ps.tables[ table ].colIndex;
        int span;
        if ( 0 != ps.tables[ table ].rows[ row ].cells[ col ].span )
            {
            span = ps.tables[ table ].rows[ row ].cells[ col ].span;
            }
        else
            {
            span = ps.tables[ table ].colSpan[ col ];
            }
        // Measuring pass: the box reaches the bottom margin, and reaches the right margin for
        // columns free to grow, so the text's natural width can be measured. Header columns below
        // the first row, and fixed-width columns, are held to the next column's edge taken from
        // row 0.
        if ( 1 == ps.tables[ ps.tableIndex ].open )
            {
            if ( ps.cursor.x < ps.tables[ table ].rows[ row ].cells[ col ].left )
                {
                left = ps.tables[ table ].rows[ row ].cells[ col ].left;
                }
            ps.clip.left = (int) left;
            ps.clip.top = (int) ps.tables[ table ].rows[ row ].cells[ col ].pos.y;
            ps.clip.bottom = ps.margins.bottom;
            if ( ( ( 1 == ps.tables[ table ].colHeader[ col ] ) && ( 0 < row ) ) ||
                 ( ( 0 == ps.tables[ table ].colActive[ col ] ) && ( 1 == ps.tables[ table ].widthMode ) ) ||
                 ( ( 0 == ps.tables[ table ].colActive[ col ] ) && ( 0 == ps.tables[ table ].widthMode ) && ( 0 < table ) ) )
                {
                ps.clip.right = (int) ps.tables[ table ].rows[ 0 ].cells[ col + span ].left;
                }
            else
                {
                ps.clip.right = ps.margins.right;
                }
            }
        else
            {
            // Drawing pass: the box is the measured cell. It runs from the cell's left edge, or
            // from the cursor if that is further right, to the next column's edge, and down to the
            // row's bottom.
            if ( left < ps.tables[ table ].rows[ row ].cells[ col ].left )
                {
                left = ps.tables[ table ].rows[ row ].cells[ col ].left;
                }
            ps.clip.left = (int) left;
            // While inCell is set, the text starts at the top of the row; after the first line
            // break the top follows the cursor.
            if ( 1 == ps.inCell )
                {
                ps.clip.top = (int) ps.tables[ table ].rows[ row ].top;
                }
            else
                {
                ps.clip.top = (int) ps.cursor.y;
                }
            // A lone cell in a top-level row with a set width spans that width from its left edge
            // instead of reaching to the next column, clamped to the right margin.
            if ( ( 0 == table ) && ( 1 == ps.tables[ table ].rows[ row ].cellCount ) && ( 0 < ps.tables[ table ].width ) )
                {
                ps.clip.right = (int)( ps.tables[ table ].rows[ row ].cells[ col ].left + ps.tables[ table ].width );
                if ( ps.clip.right > ps.margins.right )
                    {
                    ps.clip.right = ps.margins.right;
                    }
                }
            else
                {
                ps.clip.right = (int) ps.tables[ table ].rows[ row ].cells[ col + span ].left;
                }
            ps.clip.bottom = (int) ps.tables[ table ].rows[ row ].bottom;
            }
        }
    else
        {
        ps.clip.left = (int) ps.cursor.x;
        ps.clip.top = (int) ps.cursor.y;
        ps.clip.right = ps.margins.right;
        ps.clip.bottom = ps.margins.bottom;
        }
    }

/**
 * Prepares the current level's grid before its measuring pass. Only a top-level table has its
 * columns placed here, each one border plus padding further right: with border 0 and padding 10,
 * column j starts at 75 + (j + 1) * 10, giving 85, 95, 105 and so on, clamped to the right margin.
 * Nested levels keep the positions inheritTableLayout gave them. At every level, spans, right
 * edges, row heights, cell counts and row tops and bottoms are reset.
 */
static final void initCellGrid( ParseState ps )
    {
    int table = ps.tableIndex;
    for( int i = 0; i < 128; ++i )
        {
        for( int j = 0; j < 32; ++j )
            {
            if ( 0 == ps.tableIndex )
                {
                ps.tables[ table ].rows[ i ].cells[ j ].pos.x =
                        ( j + 1 ) * ( ps.tables[ ps.tableIndex ].borderWidth + ps.tables[ ps.tableIndex ].cellPadding ) + ps.margins.left;
                if ( ps.tables[ table ].rows[ i ].cells[ j ].pos.x > ps.margins.right )
                    {
                    ps.tables[ table ].rows[ i ].cells[ j ].pos.x = ps.margins.right;
                    }
                ps.tables[ table ].rows[ i ].cells[ j ].left = ps.tables[ table ].rows[ i ].cells[ j ].pos.x;
                }
            ps.tables[ table ].rows[ i ].cells[ j ].spanned = 0;
            ps.tables[ table ].rows[ i ].cells[ j ].span = 0;
            ps.tables[ table ].rows[ i ].cells[ j ].right = ps.tables[ table ].rows[ i ].cells[ j ].pos.x;
            }
        ps.tables[ table ].rows[ i ].height = 0;
        ps.tables[ table ].rows[ i ].cellCount = 0;
        ps.tables[ table ].rows[ i ].top = ps.margins.top;
        ps.tables[ table ].rows[ i ].bottom = ps.margins.top;
        }
    }

/**
 * Starts a new row in the measuring pass. The column goes back to 0, the row's top and bottom move
 * to the cursor's y, no cells are counted yet, and each cell's x and right edge return to its left
 * edge so widths are measured afresh.
 */
static final void resetCell( ParseState ps )
    {
    int table = ps.tableIndex;
    int row = ps.tables[ table ].rowIndex;
    ps.tables[ table ].colIndex = 0;
    ps.tables[ table ].rows[ row ].top = ps.cursor.y;
    ps.tables[ table ].rows[ row ].bottom = ps.cursor.y;
    ps.tables[ table ].rows[ row ].cellCount = 0;
    for( int j = 0; j < 32; ++j )
        {
        ps.tables[ table ].rows[ row ].cells[ j ].pos.y = ps.cursor.y;
        ps.tables[ table ].rows[ row ].cells[ j ].pos.x = ps.tables[ table ].rows[ row ].cells[ j ].left;
        ps.tables[ table ].rows[ row ].cells[ j ].right = ps.tables[ table ].rows[ row ].cells[ j ].left;
        }
    }

/**
 * Computes the rectangle drawBorder draws for the current cell: the cell's box moved up and left
 * by inset. Top is the row top minus inset, bottom is that top plus the row height, left is the
 * cell's left minus inset, and right is the next column's left minus inset. With inset 13, a row
 * at y 300 of height 100 gives top 287 and bottom 387.
 */
static final void setCellBounds( ParseState ps, int inset )
    {
    int table = ps.tableIndex;
    int row = ps.tables[ table ].rowIndex;
    int col = ps.tables[ table ].colIndex;
    int height = ps.tables[ table ].rows[ row ].height;
    int next = row + 1;
    ps.clip.top = (int) ps.tables[ table ].rows[ row ].top - inset;
    ps.clip.bottom = (int) ps.tables[ table ].rows[ row ].top;
    ps.clip.left = (int)( ps.tables[ table ].rows[ row ].cells[ col ].left - inset );
    if ( 1 == ps.tables[ table ].rows[ next ].cells[ col ].spanned )
        {
        // a row-spanning cell reaches down to the lowest spanned row
        float bottom = ps.tables[ table ].rows[ next ].bottom;
        for( ; 1 == ps.tables[ table ].rows[ next ].cells[ col ].spanned; next++ )
            {
            if ( bottom < ps.tables[ table ].rows[ next ].bottom )
                {
                bottom = ps.tables[ table ].rows[ next ].bottom;
                }
            }
        // The height is measured from the already shifted top, so the box ends exactly at the
        // bottom of the lowest spanned row.
        height = (int)( bottom - ps.clip.top );
        }
    int span = ps.tables[ table ].colSpan[ col ];
    ps.clip.bottom += height - inset;
    // A lone cell in a top-level row uses the table width from its left edge, clamped to the right
    // margin, as computeCellBounds does.
    if ( ( 0 == table ) && ( 1 == ps.tables[ table ].rows[ row ].cellCount ) )
        {
        ps.clip.right = (int)( ps.tables[ table ].rows[ row ].cells[ col ].left + ps.tables[ table ].width );
        if ( ps.clip.right > ps.margins.right )
            {
            ps.clip.right = ps.margins.right;
            }
        }
    else
        {
        ps.clip.right = (int)( ps.tables[ table ].rows[ row ].cells[ col + span ].left - inset );
        }
    }

/**
 * Returns the text style to 12 point Times New Roman, plain, left aligned and with no page break;
 * an ascent of 50 matches a 12 point font at 300 pixels per inch. fontDirty makes the next
 * appendText rebuild the font.
 */
static final void resetFontDefaults( ParseState ps )
    {
    ps.bold = 0;
    ps.italic = 0;
    ps.underline = 0;
    ps.fontSize = 12;
    ps.ascent = 50;
    ps.align = 0;
    ps.pageBreak = 0;
    "Times New Roman".getBytes( 0, 15, ps.fontName, 0 );
    ps.fontDirty = 1;
    }

/**
 * Looks for a stylesheet rule whose selector matches cls. If one is found, it applies that rule's
 * bold flag, size, alignment, page-break flag and, when set, font family; italic is left alone.
 * cls is changed in place, and the rest of the array after its text is zeroed. The first of the
 * 256 entries that matches wins.
 */
static final void selectFontClass( ParseState ps, byte [] cls )
    {
    int entry = 0;
    boolean found = false;
    int posn = 0;
    int nameLength = 0;
    while( 0 != cls[ posn ] )
        {
        // Clearing bit 0x20 turns ASCII letters into upper case. Other bytes change too, exactly
        // as parseStyleSheet changed the stored selectors, so the two sides still compare alike.
        cls[ posn++ ] &= 0x00DF;
        nameLength++;
        }
    for( int i = nameLength; i < cls.length; ++i )
        {
        cls[ i ] = 0;
        }
    while( ( entry < 256 ) && ( false == found ) )
        {
        // new String(cls) keeps the trailing zero bytes, and matchPrefix trims them from the
        // prefix before comparing, because String.trim removes characters up to U+0020.
        if ( 0 == matchPrefix( ps.fonts[ entry ].selector, 0, new String( cls ), nameLength ) )
            {
            found = true;
            }
        else
            {
            ++entry;
            }
        }
    if ( true == found )
        {
        ps.bold = ps.fonts[ entry ].bold;
        ps.fontSize = ps.fonts[ entry ].size;
        ps.align = ps.fonts[ entry ].align;
        ps.pageBreak = ps.fonts[ entry ].pageBreak;
        ps.fontDirty = 1;
        // An empty family in the rule leaves the current font name in place.
        if ( 0 != ps.fonts[ entry ].family[ 0 ] )
            {
            for( int i = 0; i < 64; ++i )
                {
                ps.fontName[ i ] = ps.fonts[ entry ].family[ i ];
                }
            }
        }
    }

/**
 * Builds the AWT font from the current name, the bold and italic flags, and the point size
 * converted to pixels at 300 per inch: 12 points give 50 and 18 give 75. It installs the font on
 * the page Graphics and refreshes ps.metrics, which all width and height measurements read.
 * Returns 1 in every case.
 */
static final int applyFont( ParseState ps )
    {
    int style = Font.PLAIN;
    if ( 0 != ps.bold )
        {
        style |= Font.BOLD;
        }
    if ( 0 != ps.italic )
        {
        style |= Font.ITALIC;
        }
    int config = (int)( ps.fontSize * 300.0 / 72.0 );
    // trim drops the zero bytes that pad fontName.
    Font userFont = new Font( new String( ps.fontName ).trim(), style, config );
    ps.graphics.setFont( userFont );
    ps.metrics = ps.graphics.getFontMetrics();
    byte [] marker = new byte[ 1 ];
    marker[ 0 ] = '1';
    ps.metrics.bytesWidth( marker, 0, 1 );
    // When the metrics report an ascent below 1, the pixel size is used instead, for example 50
    // for 12 points.
    if ( 1 > ps.metrics.getAscent() )
        {
        ps.ascent = config;
        }
    else
        {
        ps.ascent = ps.metrics.getAscent();
        }
    return( 1 );
    }

// borders are indexed top, right, bottom, left
static final void drawBorder( ParseState ps, int userKind )
    {
    // Draws one side of the current cell's border. The width is the side's own width when a style
    // attribute set it, otherwise the table's BORDER width, and nothing is drawn when that width
    // is 0 or less.
    int table = ps.tableIndex;
    int activeWidth = 0;
    if ( 1 == ps.tables[ table ].borders[ userKind ].set )
        {
        activeWidth = ps.tables[ table ].borders[ userKind ].width;
        }
    else
        {
        activeWidth = ps.tables[ table ].borderWidth;
        }
    if ( 0 < activeWidth )
        {
        // Kinds 2 and 3 come from dashed and dotted styles in parseBorderStyle; they are drawn as
        // one-pixel lines.
        if ( ps.tables[ table ].borders[ userKind ].kind == 2 )
            {
            activeWidth = 1;
            }
        else if ( ps.tables[ table ].borders[ userKind ].kind == 3 )
            {
            activeWidth = 1;
            }
        // The inset is half the line width, rounded, plus the cell padding: width 5 with padding
        // 10 gives (int)(2.5 + 0.5 + 10) = 13.
        setCellBounds( ps, (int)( activeWidth / 2.0 + 0.5 + ps.tables[ table ].cellPadding) );
        ps.graphics.setColor( new Color( 0, 0, 0 ) );
        switch( userKind )
            {
            case 0 :
                {
                drawThickLine( ps, ps.clip.left, ps.clip.top, ps.clip.right, ps.clip.top, activeWidth );
                break;
                }
            case 1 :
                {
                drawThickLine( ps, ps.clip.right, ps.clip.top, ps.clip.right, ps.clip.bottom, activeWidth );
                break;
                }
            case 2 :
                {
                drawThickLine( ps, ps.clip.left, ps.clip.bottom, ps.clip.right, ps.clip.bottom, activeWidth );
                break;
                }
            case 3 :
                {
                drawThickLine( ps, ps.clip.left, ps.clip.top, ps.clip.left, ps.clip.bottom, activeWidth );
                break;
                }
            default :
                {
                break;
                }
            }
        }
    }

/**
 * Draws top, right, bottom and left in that order; each side works out the cell box again with its
 * own inset.
 */
static final void drawAllBorders( ParseState ps )
    {
    drawBorder( ps, 0 );
    drawBorder( ps, 1 );
    drawBorder( ps, 2 );
    drawBorder( ps, 3 );
    }

/**
 * Draws a horizontal or vertical line thickness pixels wide, as parallel one-pixel lines centred
 * on the given one. A vertical line is shifted in x and any other in y. Thickness 5 at y 100 draws
 * rows 98 to 102, and a thickness of 1 or less draws a single line.
 */
static final void drawThickLine( ParseState ps, int x0, int y0, int x1, int y1, int thickness )
    {
    if ( thickness <= 1 )
        {
        ps.graphics.drawLine( x0, y0, x1, y1 );
        }
    else
        {
        if ( x0 == x1 )
            {
            x0 -= ( thickness / 2 );
            x1 -= ( thickness / 2 );
            }
        else
            {
            y0 -= ( thickness / 2 );
            y1 -= ( thickness / 2 );
            }
        for( int i = 0; i < thickness; ++i )
            {
            ps.graphics.drawLine( x0, y0, x1, y1 );
            if ( x0 == x1 )
                {
                x0++;
                x1++;
                }
            else
                {
                y0++;
                y1++;
                }
            }
        }
    }

// flag 0 appends a single byte, flag 1 a two-byte character
static final void appendText( ParseState ps, byte [] src, int flag )
    {
    // Adds one character to the pending run in ps.text and moves the cursor right by its width,
    // rebuilding the font first if a style change is pending. The line height grows to the tallest
    // font met on the line, and maxLineHeight keeps the tallest for the row, which newLine adds
    // back as extra row space.
    char [] temp = null;
    int size = 0;
    if ( ps.fontDirty == 1 )
        {
        applyFont( ps );
        ps.fontDirty = 0;
        }
    if ( 0 == flag )
        {
        size = ps.metrics.bytesWidth( src, 0, 1 );
        ps.text.width += size;
        ps.text.data[ ps.text.length++ ] = src[ 0 ];
        }
    else if ( 1 == flag )
        {
        temp = new char[3];
        // The pair is little-endian: src[0] is the low byte and src[1] the high byte of the
        // measured char. Only the low byte is stored in the run.
        temp[ 0 ] = (char)( ( src[ 1 ] & 0x00FF ) << 8 | ( src[ 0 ] & 0x00FF ) );
        size = ps.metrics.charsWidth( temp, 0, 1 );
        ps.text.width += size;
        ps.text.data[ ps.text.length++ ] = (byte)temp[ 0 ];
        }
    // A font height below 1 falls back to the ascent.
    int lHeight = ps.metrics.getHeight();
    if ( lHeight < 1 )
        {
        lHeight = ps.ascent;
        }
    // Only growth is tracked, so a smaller font later on the same line keeps the taller height.
    if ( lHeight > ps.lineHeight )
        {
        ps.lineHeight = lHeight;
        if ( lHeight > ps.maxLineHeight )
            {
            ps.maxLineHeight = lHeight;
            }
        }
    ps.cursor.x += (float) size;
    }

/**
 * Appends extent single spaces; parseDocument uses 4 for a tab and 1 for a space in preformatted
 * text outside tables.
 */
static final void appendSpaces( ParseState ps, int extent )
    {
    byte [] buffer = new byte[ 1 ];
    buffer[ 0 ] = ' ';
    for( int i = 0; i < extent; ++i )
        {
        appendText( ps, buffer, 0 );
        }
    }

/**
 * Appends the character for one entity whose text, without the ';', parseDocument collected into
 * entity. The named entities nbsp, amp, quot, lt and gt are known. &#N is read as decimal N, &#x
 * followed by two hex digits as one byte, and longer hex forms as four digits. Any other name adds
 * nothing.
 */
static final void appendEntity( ParseState ps, byte [] entity )
    {
    byte [] marker = new byte[ 2 ];
    if ( 0 == matchPrefix( entity, 0, "&nbsp", 5 ) )
        {
        marker[ 0 ] = ' ';
        appendText( ps, marker, 0 );
        }
    else if ( 0 == matchPrefix( entity, 0, "&amp", 4 ) )
        {
        marker[ 0 ] = '&';
        appendText( ps, marker, 0 );
        }
    else if ( 0 == matchPrefix( entity, 0, "&quot", 5 ) )
        {
        marker[ 0 ] = '\"';
        appendText( ps, marker, 0 );
        }
    else if ( 0 == matchPrefix( entity, 0, "&lt", 3 ) )
        {
        marker[ 0 ] = '<';
        appendText( ps, marker, 0 );
        }
    else if ( 0 == matchPrefix( entity, 0, "&gt", 3 ) )
        {
        marker[ 0 ] = '>';
        appendText( ps, marker, 0 );
        }
    else if ( ( 0 != matchPrefix( entity, 0, "&#x", 3 ) ) &&
              ( 0 != matchPrefix( entity, 0, "&#X", 3 ) ) )
        {
        // Decimal values above 255 go through appendText's two-byte path; smaller ones are added
        // as one byte.
        if ( 0 == matchPrefix( entity, 0, "&#", 2 ) )
            {
            int utfMarker = parseInt( entity, 2 );
            marker[ 0 ] = (byte)utfMarker;
            if ( utfMarker > 255 )
                {
                appendText( ps, marker, 1 );
                }
            else
                {
                appendText( ps, marker, 0 );
                }
            }
        }
    else if ( 0 == entity[ 5 ] )
        {
        // A 0 at index 5 means exactly two hex digits. "&#x41", for example, gives
        // parseHex(entity, 3, 2) = 65, the byte 'A'.
        marker[ 0 ] = (byte)parseHex( entity, 3, 2 );
        appendText( ps, marker, 0 );
        }
    else
        {
        marker[ 0 ] = (byte)parseHex( entity, 3, 4 );
        appendText( ps, marker, 1 );
        }
    }

// draws a horizontal rule, moving to the next page when it runs off the bottom
static final void advanceLine( ParseState ps )
    {
    // Draws a rule 24 pixels below the cursor and leaves the cursor 24 pixels below the rule. If
    // the first step passes the bottom margin, a page is counted. When not seeking, reaching the
    // target page ends parsing. When seeking, the cursor goes back to the top and drawing begins
    // once the target page is reached. The rule is drawn only when not seeking.
    ps.cursor.y += 24.0f;
    if ( ps.cursor.y >= ps.margins.bottom )
        {
        ps.pageIndex++;
        if ( 0 == ps.seeking )
            {
            if ( ps.pageIndex >= ps.targetPage )
                {
                ps.done = 1;
                }
            }
        else
            {
            ps.cursor.y = ps.margins.top;
            if ( ps.pageIndex == ps.targetPage )
                {
                ps.seeking = 0;
                }
            }
        }
    if ( 0 == ps.seeking )
        {
        drawThickLine( ps, ps.margins.left, (int)ps.cursor.y, ps.margins.right, (int)ps.cursor.y, 1 );
        }
    ps.cursor.y += 24.0f;
    }

/**
 * Writes a list item's prefix into the pending run: four spaces, a marker chosen by list type,
 * then four spaces. Type 0 writes counter + '0' and a dot, such as "3." for counter 3, and then
 * counts up. Types 5, 6 and 7 write one two-byte character built from the byte pair, and any other
 * type writes no marker.
 */
static final void writeListMarker( ParseState ps )
    {
    byte [] buffer = new byte[ 3 ];
    buffer[ 0 ] = ' ';
    for( int i = 0; i < 4; ++i )
        {
        appendText( ps, buffer, 0 );
        }
    switch( ps.listState.type )
        {
        case 0 :
            {
            buffer[ 0 ] = (byte) ( ps.listState.counter + '0' );
            appendText( ps, buffer, 0 );
            buffer[ 0 ] = '.';
            appendText( ps, buffer, 0 );
            ps.listState.counter++;
            break;
            }
        case 5 :
            {
            buffer[ 0 ] = '\"';
            buffer[ 1 ] = ' ';
            appendText( ps, buffer, 1 );
            break;
            }
        case 6 :
            {
            buffer[ 0 ] = (byte) 161;
            buffer[ 1 ] = '%';
            appendText( ps, buffer, 1 );
            break;
            }
        case 7 :
            {
            buffer[ 0 ] = (byte) 203;
            buffer[ 1 ] = '%';
            appendText( ps, buffer, 1 );
            break;
            }
        default :
            {
            break;
            }
        }
    buffer[ 0 ] = ' ';
    for( int i = 0; i < 4; ++i )
        {
        appendText( ps, buffer, 0 );
        }
    }

// kind 3 also adds the row border and cell padding; kind 0 returns to the cell's left edge
static final void newLine( ParseState ps, int val )
    {
    // Moves the cursor down one line of lineHeight pixels. In a table it also stores the new line
    // end as the cell's y and lowers the row's bottom to it.
    int height = 0;
    ps.cursor.y += (float) ( ps.lineHeight );
    if ( 1 == ps.inTable )
        {
        int table = ps.tableIndex;
        int row = ps.tables[ table ].rowIndex;
        int col = ps.tables[ table ].colIndex;
        // A line break before any TR still needs a row, so row 0 is selected.
        if ( 0 > row )
            {
            ps.tables[ table ].rowIndex = 0;
            row = 0;
            }
        // The amount by which a taller font on this row exceeds the current line height is added
        // back for kind 3; with 75 and 50 that is 25 pixels.
        if ( ps.maxLineHeight > ps.lineHeight )
            {
            height = ps.maxLineHeight - ps.lineHeight;
            }
        if ( 3 == val )
            {
            int margin = 0;
            // The first row uses the top border's width and later rows the bottom border's, each
            // falling back to the table's BORDER width.
            if ( 0 == ps.tables[ table ].rowIndex )
                {
                if ( 1 == ps.tables[ table ].borders[ 0 ].set )
                    {
                    margin = ps.tables[ table ].borders[ 0 ].width;
                    }
                else
                    {
                    margin = ps.tables[ table ].borderWidth;
                    }
                }
            else
                {
                if ( 1 == ps.tables[ table ].borders[ 2 ].set )
                    {
                    margin = ps.tables[ table ].borders[ 2 ].width;
                    }
                else
                    {
                    margin = ps.tables[ table ].borderWidth;
                    }
                }
            ps.cursor.y += (float) ( margin + ps.tables[ ps.tableIndex ].cellPadding + height );
            ps.tables[ table ].rows[ row ].bottom += (float) ( margin + ps.tables[ ps.tableIndex ].cellPadding + height );
            }
        // Kind 1 adds one more line to the row's bottom.
        if ( 1 == val )
            {
            ps.tables[ table ].rows[ row ].bottom += (float) ( ps.lineHeight );
            }
        ps.tables[ table ].rows[ row ].cells[ col ].pos.y = ps.cursor.y;
        if ( ps.cursor.y > ps.tables[ table ].rows[ row ].bottom )
            {
            ps.tables[ table ].rows[ row ].bottom = ps.cursor.y;
            }
        ps.inCell = 0;
        // Kind 0 keeps the text in the cell's column; other kinds go back to the page margin.
        if ( 0 == val )
            {
            ps.cursor.x = ps.tables[ table ].rows[ row ].cells[ col ].left;
            }
        else
            {
            ps.cursor.x = ps.margins.left;
            }
        }
    else
        {
        // Outside tables, kind 2 adds half a line, so with lineHeight 50 the cursor moves 75
        // pixels, and x returns to the left margin.
        if ( 2 == val )
            {
            ps.cursor.y += (float) ( ps.lineHeight / 2.0 );
            }
        ps.cursor.x = ps.margins.left;
        }
    }

/**
 * Empties the pending run: zeroes the bytes in use and resets its length, its width and the last
 * break point.
 */
static final void clearTextBuffer( ParseState ps )
    {
    TextBuffer text = ps.text;
    for( int i = 0; i < text.length; ++i )
        {
        text.data[ i ] = 0;
        }
    text.width = 0;
    text.length = 0;
    text.breakWidth = 0;
    text.breakLength = 0;
    }

/**
 * Draws the pending run on the cursor's line and moves the cursor to the run's end. Nothing is
 * drawn while seeking, during a table's measuring pass, or in a table whose tableHeight is 0 or
 * less. The x position follows align: 0 and 3 start at the cursor, 1 ends the run at the clip's
 * right edge, and 2 centres it between the cursor and that edge.
 */
static final void flushText( ParseState ps )
    {
    int thisWidth = 0;
    int table = ps.tableIndex;
    int flag = 0;
    int drawText = 1;
    if ( ( 1 == ps.inTable ) && ( ( 1 == ps.tables[ table ].open ) || ( 1 == ps.seeking ) ) )
        {
        drawText = 0;
        }
    if ( ( 1 == drawText ) && ( 0 == ps.seeking ) &&
         ( ( 0 == ps.inTable ) || ( ( 1 == ps.inTable ) && ( 0 < ps.tableHeight ) ) ) )
        {
        flag = 1;
        }
    switch( ps.align )
        {
        case 0 :
        case 3 :
            {
            thisWidth = (int)ps.cursor.x;
            break;
            }
        case 1 :
            {
            // For right alignment cursor.x cancels out, leaving x = clip.right - width; 2475 - 400
            // gives 2075.
            thisWidth = (int)( ps.cursor.x + ( ps.clip.right - ( ps.cursor.x + ps.text.width ) ) );
            break;
            }
        case 2 :
            {
            // For centring, 75 + (2475 - (75 + 400)) / 2 gives 1075.
            thisWidth = (int)( ps.cursor.x + ( ps.clip.right - ( ps.cursor.x + ps.text.width ) ) / 2.0 );
            break;
            }
        default :
            {
            // Any other align value leaves x at 0.
            break;
            }
        }
    if ( 0 != flag )
        {
        // The baseline is the line's top plus the font ascent.
        drawString( ps, new String( ps.text.data, 0, ps.text.length ),
                thisWidth,
                (int) ps.cursor.y + ps.ascent );
        }
    // The cursor moves even when nothing was drawn, so later text and column measurement still see
    // the run's width.
    ps.cursor.x = ( thisWidth + ps.text.width );
    }

// draws a run of text, and keeps it when the text of the page is wanted: a run
// further down starts a new line, one with a gap before it is spaced off
static final void drawString( ParseState ps, String str, int x, int y )
    {
    // Every run reaches the page, whatever drawnText holds.
    ps.graphics.drawString( str, x, y );
    if ( null != ps.drawnText )
        {
        if ( 0 < ps.drawnText.length() )
            {
            // A run on another baseline starts a new line. On the same baseline, a gap of more
            // than half a space width after the previous run's end adds one space, unless the text
            // already ends in one.
            if ( y != ps.lastTextY )
                {
                ps.drawnText.append( '\n' );
                }
            else if ( ( x > ps.lastTextEnd + ps.metrics.charWidth( ' ' ) / 2 ) &&
                      ( ' ' != ps.drawnText.charAt( ps.drawnText.length() - 1 ) ) )
                {
                ps.drawnText.append( ' ' );
                }
            }
        ps.drawnText.append( str );
        ps.lastTextY = y;
        // The end is measured with the current metrics, the font the run was just drawn in.
        ps.lastTextEnd = x + ps.metrics.stringWidth( str );
        }
    }

// lays out a run of text up to the next tag or entity, wrapping lines at the clip width
static final int layoutText( ParseState ps )
    {
    // The run is held with its byte length and pixel width, together with toBreak and vertLen, the
    // length and width up to the last space or line end, where a wrap may cut it. When the run
    // grows wider than the clip box, the part up to the break is drawn, the rest moves to the
    // front, and newLine starts a fresh line; with no break, all but the newest character is
    // drawn. After the loop the rest is drawn if it fits, and page overflow is handled.
    int totalHeight = 0;
    int startPos = ps.margins.left;
    int drawText = 1;
    int table = ps.tableIndex;
    int row = 0;
    int col = 0;
    int span = 1;
    int result = 0;
    int flag = 0;
    // Outside any table (tableIndex -1), row and column stay 0 and the span stays 1.
    if ( 0 <= table )
        {
        row = ps.tables[ table ].rowIndex;
        col = ps.tables[ table ].colIndex;
        if ( 0 != ps.tables[ table ].rows[ row ].cells[ col ].span )
            {
            span = ps.tables[ table ].rows[ row ].cells[ col ].span;
            }
        else
            {
            span = ps.tables[ table ].colSpan[ col ];
            }
        }
    // save_data is the same array as ps.text.data, so bytes written below go straight into the
    // pending run. Length, width and break point are copied here and written back after the loop.
    byte [] save_data = ps.text.data;
    int save_len = ps.text.length;
    int save_width = ps.text.width;
    int toBreak = ps.text.breakLength;
    int vertLen = ps.text.breakWidth;
    // The clip box of the current cell or line sets the wrap width.
    computeCellBounds( ps );
    // The drawing rules match flushText: nothing is drawn while seeking or in a measuring pass,
    // and in tables only while tableHeight is positive.
    if ( ( 1 == ps.inTable ) && ( ( 1 == ps.tables[ table ].open ) || ( 1 == ps.seeking ) ) )
        {
        drawText = 0;
        }
    if ( ( 1 == drawText ) && ( 0 == ps.seeking ) &&
         ( ( 0 == ps.inTable ) || ( ( 1 == ps.inTable ) && ( 0 < ps.tableHeight ) ) ) )
        {
        flag = 1;
        }
    // The font is rebuilt at the start of every run and the line height reset to it; maxLineHeight
    // keeps the tallest height for the row.
    applyFont( ps );
    int height = ps.metrics.getHeight();
    if ( 1 > height )
        {
        height = ps.ascent;
        }
    ps.lineHeight = height;
    if ( height > ps.maxLineHeight )
        {
        ps.maxLineHeight = height;
        }
    // The run ends at the next tag or entity, at the end of input, or when done is set.
    while( ( '<' != ps.buffer[ ps.bufPos ] ) && ( '&' != ps.buffer[ ps.bufPos ] ) &&
           ( 0 != ps.buffer[ ps.bufPos ] ) && ( 0 == ps.done ) )
        {
        int charWidth = ps.metrics.bytesWidth( ps.buffer, ps.bufPos, 1 );
        // A character wider than the whole box can never fit, so it is skipped.
        if ( ps.clip.right - ps.clip.left < charWidth )
            {
            advance( ps );
            continue;
            }
        switch( ps.buffer[ ps.bufPos ] )
            {
            // A tab counts as one space, and consecutive tabs collapse into it.
            case '\t' :
                {
                save_data[ save_len++ ] = ' ';
                save_width += ps.metrics.bytesWidth( save_data, save_len - 1, 1 );
                advance( ps );
                while( '\t' == ps.buffer[ ps.bufPos ] )
                    {
                    advance( ps );
                    }
                continue;
                }
            // Outside preformatted text a line break adds nothing to the run and becomes a break
            // point. In preformatted text the line so far is drawn and a new line starts in the
            // same column.
            case '\n' :
                {
                if ( 1 == ps.preformatted )
                    {
                    if ( 0 != flag )
                        {
                        switch( ps.align )
                            {
                            case 0 :
                            case 3 :
                                {
                                startPos = (int) ps.cursor.x;
                                break;
                                }
                            case 1 :
                                {
                                startPos = (int)( ps.cursor.x + ( ps.clip.right - ( ps.cursor.x + save_width ) ) );
                                break;
                                }
                            case 2 :
                                {
                                startPos = (int)( ps.cursor.x + ( ps.clip.right - ( ps.cursor.x + save_width ) ) / 2.0 );
                                break;
                                }
                            default :
                                {
                                break;
                                }
                            }
                        drawString( ps, new String( save_data, 0, save_len ), startPos, (int) ps.cursor.y + ps.ascent );
                        }
                    newLine( ps, 0 );
                    totalHeight += height;
                    ps.inCell = 0;
                    computeCellBounds( ps );
                    // In the measuring pass the next column's left edge is set to the clip's right
                    // edge, which for a growing column is the right margin.
                    if ( ( 1 == ps.inTable ) && ( 1 == ps.tables[ table ].open ) && ( 1 == ps.tables[ table ].colActive[ col ] ) )
                        {
                        ps.tables[ table ].rows[ row ].cells[ col + span ].left = ps.clip.right;
                        }
                    save_len = 0;
                    save_width = 0;
                    }
                // The cell's right edge tracks the furthest x its text has reached.
                if ( ( 1 == ps.inTable ) && ( 1 == ps.tables[ table ].open ) && ( 1 == ps.tables[ table ].colActive[ col ] ) &&
                     ( ps.cursor.x > ps.tables[ table ].rows[ row ].cells[ col ].right ) )
                    {
                    ps.tables[ table ].rows[ row ].cells[ col ].right = ps.cursor.x;
                    }
                toBreak = save_len;
                vertLen = save_width;
                advance( ps );
                continue;
                }
            // A carriage return is handled like a line feed, and a line feed right after it is
            // consumed with it, so CR LF breaks only once.
            case '\r' :
                {
                advance( ps );
                if ( 1 == ps.preformatted )
                    {
                    if ( '\n' == ps.buffer[ ps.bufPos ] )
                        {
                        advance( ps );
                        }
                    if ( 0 != flag )
                        {
                        switch( ps.align )
                            {
                            case 0 :
                            case 3 :
                                {
                                startPos = (int) ps.cursor.x;
                                break;
                                }
                            case 1 :
                                {
                                startPos = (int)( ps.cursor.x + ( ps.clip.right - ( ps.cursor.x + save_width ) ) );
                                break;
                                }
                            case 2 :
                                {
                                startPos = (int)( ps.cursor.x + ( ps.clip.right - ( ps.cursor.x + save_width ) ) / 2.0 );
                                break;
                                }
                            default :
                                {
                                break;
                                }
                            }
                        drawString( ps, new String( save_data, 0, save_len ), startPos, (int) ps.cursor.y + ps.ascent );
                        }
                    newLine( ps, 0 );
                    totalHeight += height;
                    ps.inCell = 0;
                    computeCellBounds( ps );
                    if ( ( 1 == ps.inTable ) && ( 1 == ps.tables[ table ].open ) && ( 1 == ps.tables[ table ].colActive[ col ] ) )
                        {
                        ps.tables[ table ].rows[ row ].cells[ col + span ].left = ps.clip.right;
                        }
                    save_len = 0;
                    save_width = 0;
                    }
                toBreak = save_len;
                vertLen = save_width;
                if ( ( 1 == ps.inTable ) && ( 1 == ps.tables[ table ].open ) && ( 1 == ps.tables[ table ].colActive[ col ] ) &&
                     ( ps.cursor.x > ps.tables[ table ].rows[ row ].cells[ col ].right ) )
                    {
                    ps.tables[ table ].rows[ row ].cells[ col ].right = ps.cursor.x;
                    }
                continue;
                }
            // A space joins the run; after any wrap, the end of the run becomes the new break
            // point.
            case ' ' :
                {
                save_data[ save_len++ ] = ps.buffer[ ps.bufPos ];
                save_width += ps.metrics.bytesWidth( ps.buffer, ps.bufPos, 1 );
                // On overflow the run up to the previous break, toBreak bytes, is drawn at the
                // cursor. The remaining bytes move to the front, and the run's width drops by
                // vertLen.
                if ( save_width > ps.clip.right - ps.clip.left )
                    {
                    if ( 0 != flag )
                        {
                        switch( ps.align )
                            {
                            case 0 :
                            case 3 :
                                {
                                startPos = (int) ps.cursor.x;
                                break;
                                }
                            case 1 :
                                {
                                startPos = (int)( ps.cursor.x + ( ps.clip.right - ( ps.cursor.x + save_width ) ) );
                                break;
                                }
                            case 2 :
                                {
                                startPos = (int)( ps.cursor.x + ( ps.clip.right - ( ps.cursor.x + save_width ) ) / 2.0 );
                                break;
                                }
                            default :
                                {
                                break;
                                }
                            }
                        drawString( ps, new String( save_data, 0, toBreak ), (int) ps.cursor.x, (int) ps.cursor.y + ps.ascent );
                        }
                    save_len -= toBreak;
                    for( int i = 0; i < save_len; ++i )
                        {
                        save_data[ i ] = save_data[ toBreak + i ];
                        }
                    save_width -= vertLen;
                    if ( ( 1 == ps.inTable ) && ( 1 == ps.tables[ table ].open ) && ( 1 == ps.tables[ table ].colActive[ col ] ) &&
                         ( ps.cursor.x > ps.tables[ table ].rows[ row ].cells[ col ].right ) )
                        {
                        ps.tables[ table ].rows[ row ].cells[ col ].right = ps.cursor.x;
                        }
                    newLine( ps, 0 );
                    totalHeight += height;
                    ps.inCell = 0;
                    computeCellBounds( ps );
                    if ( ( 1 == ps.inTable ) && ( 1 == ps.tables[ table ].open ) && ( 1 == ps.tables[ table ].colActive[ col ] ) )
                        {
                        for( int i = 0; i < 128; ++i )
                            {
                            ps.tables[ table ].rows[ i ].cells[ col + span ].left = ps.clip.right;
                            }
                        }
                    }
                toBreak = save_len;
                vertLen = save_width;
                advance( ps );
                // Outside preformatted text, a row of spaces collapses into the one just added.
                if ( 0 == ps.preformatted )
                    {
                    while( ' ' == ps.buffer[ ps.bufPos ] )
                        {
                        advance( ps );
                        }
                    }
                continue;
                }
            // Any other byte joins the run; on overflow the cut falls at the last break when there
            // is one.
            default :
                {
                save_data[ save_len++ ] = ps.buffer[ ps.bufPos ];
                int lastWidth = ps.metrics.bytesWidth( ps.buffer, ps.bufPos, 1 );
                save_width += lastWidth;
                if ( save_width > ps.clip.right - ps.clip.left )
                    {
                    if ( 0 != flag )
                        {
                        switch( ps.align )
                            {
                            case 0 :
                            case 3 :
                                {
                                startPos = (int) ps.cursor.x;
                                break;
                                }
                            case 1 :
                                {
                                // Right and centre alignment use the width up to the break when
                                // there is one, since only that part is drawn.
                                if ( 0 < toBreak )
                                    {
                                    startPos = (int)( ps.cursor.x + ( ps.clip.right - ( ps.cursor.x + vertLen ) ) );
                                    break;
                                    }
                                startPos = (int)( ps.cursor.x + ( ps.clip.right - ( ps.cursor.x + save_width ) ) );
                                break;
                                }
                            case 2 :
                                {
                                if ( 0 < toBreak )
                                    {
                                    startPos = (int)( ps.cursor.x + ( ps.clip.right - ( ps.cursor.x + vertLen ) ) / 2.0 );
                                    break;
                                    }
                                startPos = (int)( ps.cursor.x + ( ps.clip.right - ( ps.cursor.x + save_width ) ) / 2.0 );
                                break;
                                }
                            default :
                                {
                                break;
                                }
                            }
                        if ( 0 < toBreak )
                            {
                            drawString( ps, new String( save_data, 0, toBreak ), startPos, (int) ps.cursor.y + ps.ascent );
                            }
                        else
                            {
                            drawString( ps, new String( save_data, 0, save_len - 1 ), startPos, (int) ps.cursor.y + ps.ascent );
                            }
                        }
                    // With a box 100 wide, the run "ab cd" reaching 105 pixels at 'd', with a
                    // break after the space at 3 bytes and 60 pixels, draws "ab " and keeps "cd"
                    // at 45 pixels.
                    if ( 0 < toBreak )
                        {
                        save_len -= toBreak;
                        for( int i = 0; i < save_len; ++i )
                            {
                            save_data[ i ] = save_data[ toBreak + i ];
                            }
                        save_width -= vertLen;
                        toBreak = 0;
                        vertLen = 0;
                        }
                    else
                        {
                        // no break point on this line: carry only the last character over
                        save_data[ 0 ] = save_data[ save_len - 1 ];
                        save_len = 1;
                        save_width = lastWidth;
                        toBreak = 0;
                        vertLen = 0;
                        }
                    if ( ( 1 == ps.inTable ) && ( 1 == ps.tables[ table ].open ) && ( 1 == ps.tables[ table ].colActive[ col ] ) &&
                         ( ps.cursor.x > ps.tables[ table ].rows[ row ].cells[ col ].right ) )
                        {
                        ps.tables[ table ].rows[ row ].cells[ col ].right = ps.cursor.x;
                        }
                    newLine( ps, 0 );
                    totalHeight += height;
                    ps.inCell = 0;
                    computeCellBounds( ps );
                    // After the wrap, the measuring pass moves the next column's left edge to the
                    // clip's right edge in every row.
                    if ( ( 1 == ps.inTable ) && ( 1 == ps.tables[ table ].open ) && ( 1 == ps.tables[ table ].colActive[ col ] ) )
                        {
                        for( int i = 0; i < 128; ++i )
                            {
                            ps.tables[ table ].rows[ i ].cells[ col + span ].left = ps.clip.right;
                            }
                        }
                    }
                advance( ps );
                continue;
                }
            }
        }
    // Whatever did not wrap stays in ps.text for flushText or the next run.
    ps.text.length = save_len;
    ps.text.width = save_width;
    ps.text.breakLength = toBreak;
    ps.text.breakWidth = vertLen;
    int bottom;
    // Inside a table the text ends at the row's top plus the lines wrapped in this run plus one
    // line; outside, it ends one line below the cursor.
    if ( 1 == ps.inTable )
        {
        bottom = (int)( ps.tables[ table ].rows[ row ].top + totalHeight + height );
        }
    else
        {
        bottom = (int)( ps.cursor.y + height );
        }
    if ( 0 < save_width )
        {
        // In a table, text that would cross the bottom margin is not drawn.
        if ( 1 == ps.inTable )
            {
            if ( bottom < ps.margins.bottom )
                {
                flushText( ps );
                clearTextBuffer( ps );
                }
            else
                {
                // bufPos moves back over the run's bytes so they are read again, and the run is
                // dropped.
                ps.bufPos -= save_len;
                clearTextBuffer( ps );
                }
            totalHeight += height;
            }
        else if ( bottom < ps.margins.bottom )
            {
            flushText( ps );
            clearTextBuffer( ps );
            }
        // The measured right edge is applied to every column the cell spans.
        if ( ( 1 == ps.inTable ) && ( 1 == ps.tables[ table ].open ) && ( 1 == ps.tables[ table ].colActive[ col ] ) &&
             ( ps.cursor.x > ps.tables[ table ].rows[ row ].cells[ col ].right ) )
            {
            for( int i = col; i < col + span; ++i )
                {
                ps.tables[ table ].rows[ row ].cells[ i ].right = ps.cursor.x;
                }
            }
        }
    // Page overflow when drawing is allowed. When not seeking, crossing the bottom margin ends
    // parsing.
    if ( 1 == drawText )
        {
        if ( 0 == ps.seeking )
            {
            if ( bottom >= ps.margins.bottom )
                {
                ps.done = 1;
                }
            }
        else if ( bottom >= ps.margins.bottom )
            {
            // While seeking, a new page starts at the top. Inside a table the rows are cleared,
            // outer levels are placed after the nested table, and bufPos goes back to the current
            // row's TR so the row is laid out again.
            ps.pageIndex++;
            ps.cursor.y = ps.margins.top;
            if ( ps.pageIndex == ps.targetPage )
                {
                ps.seeking = 0;
                }
            if ( 1 == ps.inTable )
                {
                clearRowsForNewPage( ps );
                restartTableLayout( ps );
                ps.tables[ table ].resumePos = ps.tables[ table ].startPos;
                ps.bufPos = ps.tables[ table ].startPos;
                ps.tables[ table ].cellOpen = 0;
                ps.tables[ table ].distribute = 0;
                ps.tables[ table ].open = 1;
                }
            }
        }
    else if ( bottom >= ps.margins.bottom )
        {
        // A run in a measuring pass, or seeking in a table, crossed the bottom margin, so a page
        // is counted. When not seeking and the target is reached, a table whose top level is still
        // being measured switches to its drawing pass from its resumePos, so the rows that fit get
        // drawn; otherwise parsing ends. While seeking, a new page starts as in the branch above.
        ps.pageIndex++;
        if ( 0 == ps.seeking )
            {
            if ( ps.pageIndex >= ps.targetPage )
                {
                if ( 1 == ps.inTable )
                    {
                    if ( 0 < table )
                        {
                        if ( 1 == ps.tables[ 0 ].open )
                            {
                            ps.bufPos = ps.tables[ table ].resumePos;
                            ps.tables[ table ].open = 0;
                            ps.tables[ table ].rowIndex = -1;
                            ps.tables[ table ].cellOpen = 0;
                            ps.tables[ table ].distribute = 0;
                            }
                        else
                            {
                            ps.done = 1;
                            }
                        }
                    else if ( 1 == ps.tables[ 0 ].open )
                        {
                        ps.bufPos = ps.tables[ table ].resumePos;
                        ps.tables[ table ].open = 0;
                        ps.tables[ table ].rowIndex = -1;
                        ps.tables[ table ].cellOpen = 0;
                        ps.tables[ table ].distribute = 0;
                        }
                    else
                        {
                        ps.done = 1;
                        }
                    }
                else
                    {
                    ps.done = 1;
                    }
                }
            }
        else
            {
            ps.cursor.y = ps.margins.top;
            if ( ps.pageIndex == ps.targetPage )
                {
                ps.seeking = 0;
                }
            if ( 1 == ps.inTable )
                {
                clearRowsForNewPage( ps );
                restartTableLayout( ps );
                ps.tables[ table ].resumePos = ps.tables[ table ].startPos;
                ps.bufPos = ps.tables[ table ].startPos;
                ps.tables[ table ].cellOpen = 0;
                ps.tables[ table ].distribute = 0;
                ps.tables[ table ].open = 1;
                }
            }
        }
    else if ( ( 1 == ps.tables[ table ].hasHeight ) && ( totalHeight > ps.tableHeight ) )
        {
        // In a measuring pass that stays on the page, a row with hasHeight set raises tableHeight
        // to the height used so far in this run.
        ps.tableHeight = totalHeight;
        }
    // Returns 0 in every case.
    return( result );
    }

/**
 * Clears the current level's four per-side border settings at the start of each cell, so sides
 * fall back to the table's BORDER width unless the cell's own style sets them.
 */
static final void resetBorders( ParseState ps )
    {
    int table = ps.tableIndex;
    for( int i = 0; i < 4; ++i )
        {
        ps.tables[ table ].borders[ i ].set = 0;
        ps.tables[ table ].borders[ i ].kind = 0;
        ps.tables[ table ].borders[ i ].width = 0;
        }
    }

/**
 * Maps a CSS border style to a side's kind and marks the side as set: solid is 1, dashed 2, dotted
 * 3, and none 0 with width 0. Any other value leaves the side as it was.
 */
static final void parseBorderStyle( ParseState ps, byte [] style, int side )
    {
    if ( 0 == matchPrefix( style, 0, "solid", 5 ) )
        {
        ps.tables[ ps.tableIndex ].borders[ side ].set = 1;
        ps.tables[ ps.tableIndex ].borders[ side ].kind = 1;
        }
    else if ( 0 == matchPrefix( style, 0, "dashed", 6 ) )
        {
        ps.tables[ ps.tableIndex ].borders[ side ].set = 1;
        ps.tables[ ps.tableIndex ].borders[ side ].kind = 2;
        }
    else if ( 0 == matchPrefix( style, 0, "dotted", 6 ) )
        {
        ps.tables[ ps.tableIndex ].borders[ side ].set = 1;
        ps.tables[ ps.tableIndex ].borders[ side ].kind = 3;
        }
    else if ( 0 == matchPrefix( style, 0, "none", 4 ) )
        {
        ps.tables[ ps.tableIndex ].borders[ side ].set = 1;
        ps.tables[ ps.tableIndex ].borders[ side ].kind = 0;
        ps.tables[ ps.tableIndex ].borders[ side ].width = 0;
        }
    }

/**
 * Gives the current column a fixed width of pels pixels during the measuring pass and freezes it
 * (colActive 0), so positionCell no longer widens it. Context 0, used for a WIDTH without COLSPAN
 * or a style width, spaces the cell's span pels apart and pushes later columns right when that is
 * wider than before. Context 1, used once COLSPAN has been seen, places the edge after the span
 * and shifts every later column by pels.
 */
static final void applyRowHeight( ParseState ps, int pels, int context )
    {
    int delta = 0;
    int diff = 0;
    int table = ps.tableIndex;
    int row = ps.tables[ table ].rowIndex;
    int col = ps.tables[ table ].colIndex;
    int span;
    if ( ( 0 <= row ) && ( 0 != ps.tables[ table ].rows[ row ].cells[ col ].span ) )
        {
        span = ps.tables[ table ].rows[ row ].cells[ col ].span;
        }
    else
        {
        span = ps.tables[ table ].colSpan[ col ];
        }
    // Nothing changes outside the measuring pass, and in context 1 nothing changes once the column
    // is no longer active.
    if ( ( 1 == ps.tables[ table ].open ) && ( ( 0 == context ) || ( 1 == ps.tables[ table ].colActive[ col ] ) ) )
        {
        ps.tables[ table ].colActive[ col ] = 0;
        // Context 0 example: column 0 at 85 with the next edge at 95 and width 500. Column 1 moves
        // to 585. The old gap was 10, so diff is 490, and column 2 at 105, only 20 past column 0's
        // right edge of 85, moves to 595.
        if ( 0 == context )
            {
            delta = (int)( ps.tables[ table ].rows[ 0 ].cells[ col + span ].left -
                           ps.tables[ table ].rows[ 0 ].cells[ col ].left );
            for( int i = 0; i < 128; ++i )
                {
                for( int j = col; j < col + span; ++j )
                    {
                    ps.tables[ table ].rows[ i ].cells[ j + 1 ].left =
                    ( ps.tables[ table ].rows[ i ].cells[ j ].left + pels );
                    }
                }
            if ( pels > delta )
                {
                diff = pels - delta;
                for( int i = 0; i < 128; ++i )
                    {
                    for( int j = col + span; j < 32; ++j )
                        {
                        if ( ( ps.tables[ table ].rows[ i ].cells[ j ].left -
                               ps.tables[ table ].rows[ i ].cells[ col ].right ) < diff )
                            {
                            ps.tables[ table ].rows[ i ].cells[ j ].left += (float) diff;
                            ps.tables[ table ].rows[ i ].cells[ j ].right += (float) diff;
                            }
                        }
                    }
                }
            }
        else
            {
            // Context 1, for each row: active columns before this one are spaced pels apart, the
            // edge after the span is put pels past this column's left, and columns from one past
            // that edge onward shift right by pels, each clamped to the right margin.
            for( int i = 0; i < 128; ++i )
                {
                if ( 0 != ps.tables[ table ].rows[ i ].cells[ col ].span )
                    {
                    span = ps.tables[ table ].rows[ i ].cells[ col ].span;
                    }
                else
                    {
                    span = ps.tables[ table ].colSpan[ col ];
                    }
                for( int j = 0; j < col; ++j )
                    {
                    if ( 1 == ps.tables[ table ].colActive[ j ] )
                        {
                        ps.tables[ table ].rows[ i ].cells[ j + 1 ].left =
                        ( ps.tables[ table ].rows[ i ].cells[ j ].left + pels );
                        if ( ps.margins.right < ps.tables[ table ].rows[ i ].cells[ j ].left )
                            {
                            ps.tables[ table ].rows[ i ].cells[ j ].left = ps.margins.right;
                            }
                        }
                    }
                for( int j = col; j < col + span; ++j )
                    {
                    ps.tables[ table ].rows[ i ].cells[ col + span ].left =
                    ( ps.tables[ table ].rows[ i ].cells[ col ].left + pels );
                    if ( ps.margins.right < ps.tables[ table ].rows[ i ].cells[ col + span ].left )
                        {
                        ps.tables[ table ].rows[ i ].cells[ col + span ].left = ps.margins.right;
                        }
                    }
                for( int j = col + span + 1; j < 32; ++j )
                    {
                    ps.tables[ table ].rows[ i ].cells[ j ].left += (float) pels;
                    if ( ps.margins.right < ps.tables[ table ].rows[ i ].cells[ j ].left  )
                        {
                        ps.tables[ table ].rows[ i ].cells[ j ].left = ps.margins.right;
                        }
                    }
                }
            }
        }
    }

/**
 * Spreads the cells of a nested table's row evenly when its first cell is met in the drawing pass
 * and neither level's column is active. The width is the table width divided by the row's cell
 * count (1 when there are none), and the cells after col are placed at col's left plus their index
 * times that width. For example, width 600 with 3 cells at col 0 puts cells 1 to 3 at +200, +400
 * and +600.
 */
static final void extendRowCells( ParseState ps )
    {
    int table = ps.tableIndex;
    int row = ps.tables[ table ].rowIndex;
    int col = ps.tables[ table ].colIndex;
    int preceding = ps.tables[ table ].rows[ row ].cellCount;
    int currentSpan = ps.tables[ table - 1 ].colSpan[ col ];
    if ( 0 == preceding )
        {
        preceding = 1;
        }
    float width = (float)ps.tables[ table ].width / preceding;
    for( int i = col + 1; i < col + preceding + currentSpan; ++i )
        {
        ps.tables[ table ].rows[ row ].cells[ i ].left =
        ( i * width + ps.tables[ table ].rows[ row ].cells[ col ].left );
        ps.tables[ table ].rows[ row ].cells[ i ].pos.x =
        ps.tables[ table ].rows[ row ].cells[ i ].left;
        ps.tables[ table ].rows[ row ].cells[ i ].right =
        ps.tables[ table ].rows[ row ].cells[ i ].left;
        }
    }

/**
 * Starts a nested table inside the parent's current cell. Its width is the distance, in row 0,
 * from that cell's left edge to the edge after its span, and every cell of every row starts at the
 * parent cell's left edge, so positionCell can spread them out from there. A parent cell from 500
 * to 1300, for example, gives a width of 800.
 */
static final void inheritTableLayout( ParseState ps )
    {
    int table = ps.tableIndex;
    int col = ps.tables[ table - 1 ].colIndex;
    int span = ps.tables[ table - 1 ].colSpan[ col ];
    ps.tables[ table ].width = (int)( ps.tables[ table - 1 ].rows[ 0 ].cells[ ps.tables[ table - 1 ].colIndex + span ].left -
                                 ps.tables[ table - 1 ].rows[ 0 ].cells[ ps.tables[ table - 1 ].colIndex ].left );
    for( int i = 0; i < 128; ++i )
        {
        for( int j = 0; j < 32; ++j )
            {
            ps.tables[ table ].rows[ i ].cells[ j ].left = ps.tables[ table - 1 ].rows[ i ].cells[ col ].left;
            ps.tables[ table ].rows[ i ].cells[ j ].pos.x = ps.tables[ table ].rows[ i ].cells[ j ].left;
            ps.tables[ table ].rows[ i ].cells[ j ].right = ps.tables[ table ].rows[ i ].cells[ j ].left;
            }
        }
    }

/**
 * After a nested table's measuring pass, adds up the heights of all 128 rows of the nested level
 * and raises the parent's current row height to that sum when it is larger.
 */
static final void accumulateNestedHeight( ParseState ps )
    {
    int height = 0;
    int table = ps.tableIndex - 1;
    for( int i = 0; i < 128; ++i )
        {
        height = height + ps.tables[ ps.tableIndex ].rows[ i ].height;
        }
    if ( height > ps.tables[ table ].rows[ ps.tables[ table ].rowIndex ].height )
        {
        ps.tables[ table ].rows[ ps.tables[ table ].rowIndex ].height = height;
        }
    }

/**
 * Raises the current row's height to its bottom minus its top when that is more, so heights only
 * grow within a pass.
 */
static final void updateRowHeight( ParseState ps )
    {
    int height = (int)( ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].bottom -
                        ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].top );
    if ( height > ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].height )
        {
        ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].height = height;
        }
    }

/**
 * For a cell covered by a rowspan, starts the current row at the y where that column's cell in the
 * row above ended, and sets the row's bottom equal to its top.
 */
static final void setCellStart( ParseState ps )
    {
    int table = ps.tableIndex;
    int row = ps.tables[ table ].rowIndex;
    int preceding = row - 1;
    int col = ps.tables[ table ].colIndex;
    ps.tables[ table ].rows[ row ].top = ps.tables[ table ].rows[ preceding ].cells[ col ].pos.y;
    ps.tables[ table ].rows[ row ].bottom = ps.tables[ table ].rows[ row ].top;
    }

/**
 * Called with bufPos on the '!' after '<'. For "<!--" it skips the two dashes, looks for a '-'
 * followed by another '-', then moves on to the next '>'. Any other "<!" form, such as a
 * declaration, is skipped up to its '>'. bufPos ends just past the '>'.
 */
static final void skipComment( ParseState ps )
    {
    boolean finished = false;
    advance( ps );
    if ( '-' == ps.buffer[ ps.bufPos ] )
        {
        advance( ps );
        advance( ps );
        while ( false == finished )
            {
            // The do-while steps before it tests, so the first byte of the comment body is never
            // taken as a closing dash.
            do
                {
                advance( ps );
                }
            while( '-' != ps.buffer[ ps.bufPos ] );
            advance( ps );
            if( '-' == ps.buffer[ ps.bufPos ] )
                {
                advance( ps );
                while( '>' != ps.buffer[ ps.bufPos ] )
                    {
                    advance( ps );
                    }
                advance( ps );
                finished = true;
                }
            }
        }
    else
        {
        while( '>' != ps.buffer[ ps.bufPos ] )
            {
            advance( ps );
            }
        advance( ps );
        }
    }

/**
 * Skips content up to the closing tag that matches tag, for TITLE and SCRIPT, whose text is not
 * laid out. tag is already in upper case from parseTag. After each "</" the name is collected,
 * upper-cased and compared on its first length bytes, so "</title>" closes TITLE and any other
 * closing tags inside are passed over.
 */
static final void skipToEndTag( ParseState ps, byte [] tag )
    {
    int length = 0;
    boolean finished = false;
    byte [] accum = new byte[ 256 ];
    // The name's length ends at a 0 or a space, so the opening tag's attributes play no part.
    while( ( 0 != tag[ length ] ) && ( 32 != tag[ length ] ) )
        {
        length++;
        }
    while( false == finished )
        {
        while( ( '<' != ps.buffer[ ps.bufPos ] ) || ( '/' != ps.buffer[ ps.bufPos + 1 ] ) )
            {
            advance( ps );
            }
        advance( ps );
        int posn = 0;
        while( ( '>' != ps.buffer[ ps.bufPos ] ) && ( ' ' != ps.buffer[ ps.bufPos ] ) )
            {
            accum[ posn++ ] = ps.buffer[ ps.bufPos ];
            advance( ps );
            }
        accum[ posn ] = 0;
        if( ' ' == ps.buffer[ ps.bufPos ] )
            {
            while( '>' != ps.buffer[ ps.bufPos ] )
                {
                advance( ps );
                }
            }
        advance( ps );
        // The bytes after the '/' are upper-cased by clearing bit 0x20, to match parseTag's
        // upper-cased tag.
        for( int i = 0; i < length; ++i )
            {
            accum[ i + 1 ] &= 0x00DF;
            }
        if ( 0 == matchPrefix( tag, 0, new String( accum, 1, length ), length ) )
            {
            finished = true;
            }
        }
    }

/**
 * Clears all 256 stylesheet entries to 12 point, plain and left aligned, with empty selector and
 * family, and resets styleCount before each parse.
 */
static final void resetFontTable( ParseState ps )
    {
    ps.styleCount = 0;
    for( int i = 0; i < 256; ++i )
        {
        ps.fonts[ i ].bold = 0;
        ps.fonts[ i ].size = 12;
        ps.fonts[ i ].align = 0;
        ps.fonts[ i ].pageBreak = 0;
        SnbdUtil.Fmemset( ps.fonts[ i ].selector, 0, 64 );
        SnbdUtil.Fmemset( ps.fonts[ i ].family, 0, 64 );
        }
    ps.fontDirty = 1;
    }

/**
 * Stores one stylesheet property in entry style. Properties are matched by name prefix, and
 * unknown ones are ignored. text-align uses the same codes flushText reads: left is 0, right 1,
 * center 2 and justify 3.
 */
static final void applyCssProperty( ParseState ps, int style, byte [] prop, byte [] val )
    {
    if ( 0 == matchPrefix( prop, 0, "font-weight", 11 ) )
        {
        if ( 0 == matchPrefix( val, 0, "bold", 4 ) )
            {
            ps.fonts[ style ].bold = 1;
            }
        }
    else if ( 0 == matchPrefix( prop, 0, "font-family", 11 ) )
        {
        // Only the first family name is kept, ending at a space or comma.
        int i = 0;
        while( ( 32 != val[ i ] ) &&
               ( 44 != val[ i ] ) &&
               ( 0 != val[ i ] ) )
            {
            ps.fonts[ style ].family[ i ] = val[ i ];
            i++;
            }
        }
    else if ( 0 == matchPrefix( prop, 0, "font-size", 9 ) )
        {
        // font-size takes the leading number, so "14pt" gives 14, and fontDirty asks for a font
        // rebuild.
        ps.fonts[ style ].size = parseInt( val, 0 );
        ps.fontDirty = 1;
        }
    else if ( 0 == matchPrefix( prop, 0, "text-align", 10 ) )
        {
        if ( 0 == matchPrefix( val, 0, "left", 4 ) )
            {
            ps.fonts[ style ].align = 0;
            }
        else if ( 0 == matchPrefix( val, 0, "center", 6 ) )
            {
            ps.fonts[ style ].align = 2;
            }
        else if ( 0 == matchPrefix( val, 0, "right", 5 ) )
            {
            ps.fonts[ style ].align = 1;
            }
        else if ( 0 == matchPrefix( val, 0, "justify", 7 ) )
            {
            ps.fonts[ style ].align = 3;
            }
        }
    else if ( 0 == matchPrefix( prop, 0, "page-break-before", 17 ) )
        {
        if ( 0 == matchPrefix( val, 0, "always", 6 ) )
            {
            ps.fonts[ style ].pageBreak = 1;
            }
        }
    }

/**
 * Reads the rules of a STYLE element, starting just after its opening tag, into the font entries
 * from styleCount on, one entry per rule. Each property name, read up to ':', and its value, read
 * up to ';' or '}', go to applyCssProperty. For example, ".title { font-size: 18pt; }" stores the
 * selector TITLE with size 18.
 */
static final void parseStyleSheet( ParseState ps )
    {
    int style = ps.styleCount;
    int posn = 0;
    byte [] attr = new byte[ 64 ];
    byte [] junk = new byte[ 64 ];
    while ( '>' != ps.buffer[ ps.bufPos ] )
        {
        switch( ps.buffer[ ps.bufPos ] )
            {
            case '\t' :
            case '\n' :
            case '\r' :
            case ' ' :
                {
                advance( ps );
                continue;
                }
            // A '<', such as the closing style tag, is scanned to its '>', which ends the outer
            // loop; the final advance steps past it.
            case '<' :
                {
                while( '>' != ps.buffer[ ps.bufPos ] )
                    {
                    advance( ps );
                    }
                continue;
                }
            // A class selector's dot is dropped and the selector is read from the next byte.
            case '.' :
                {
                advance( ps );
                }
            default :
                {
                break;
                }
            }
        posn = 0;
        while( '{' != ps.buffer[ ps.bufPos ] )
            {
            switch( ps.buffer[ ps.bufPos ] )
                {
                case '\n' :
                case '\r' :
                case ' ' :
                    {
                    advance( ps );
                    continue;
                    }
                default :
                    {
                    // Spaces and line breaks are left out of the selector, and its bytes get bit
                    // 0x20 cleared as selectFontClass expects. They are capped at 63, so the
                    // terminating 0 always fits.
                    if ( posn < ps.fonts[ style ].selector.length - 1 )
                        {
                        ps.fonts[ style ].selector[ posn ] = (byte) ( ps.buffer[ ps.bufPos ] & 0x00DF );
                        posn++;
                        }
                    advance( ps );
                    continue;
                    }
                }
            }
        ps.fonts[ style ].selector[ posn ] = 0;
        advance( ps );
        while( ( ' ' == ps.buffer[ ps.bufPos ] ) ||
               ( '\t' == ps.buffer[ ps.bufPos ] ) ||
               ( '\n' == ps.buffer[ ps.bufPos ] ) ||
               ( '\r' == ps.buffer[ ps.bufPos ] ) )
            {
            advance( ps );
            }
        while( '}' != ps.buffer[ ps.bufPos ] )
            {
            posn = 0;
            while( ':' != ps.buffer[ ps.bufPos ] )
                {
                if ( posn < attr.length - 1 )
                    {
                    attr[ posn ] = ps.buffer[ ps.bufPos ];
                    posn++;
                    }
                advance( ps );
                }
            attr[ posn ] = 0;
            advance( ps );
            while( ( ' ' == ps.buffer[ ps.bufPos ] ) ||
                   ( '\t' == ps.buffer[ ps.bufPos ] ) ||
                   ( '\n' == ps.buffer[ ps.bufPos ] ) ||
                   ( '\r' == ps.buffer[ ps.bufPos ] ) )
                {
                advance( ps );
                }
            posn = 0;
            while( ( ';' != ps.buffer[ ps.bufPos ] ) &&
                   ( '}' != ps.buffer[ ps.bufPos ] ) )
                {
                if ( posn < junk.length - 1 )
                    {
                    junk[ posn ] = ps.buffer[ ps.bufPos ];
                    posn++;
                    }
                advance( ps );
                }
            junk[ posn ] = 0;
            // A value ended by '}' leaves bufPos on it, so the property loop ends together with
            // the rule.
            if ( '}' != ps.buffer[ ps.bufPos ] )
                {
                advance( ps );
                }
            applyCssProperty( ps, style, attr, junk );
            while( ( ' ' == ps.buffer[ ps.bufPos ] ) ||
                   ( '\t' == ps.buffer[ ps.bufPos ] ) ||
                   ( '\n' == ps.buffer[ ps.bufPos ] ) ||
                   ( '\r' == ps.buffer[ ps.bufPos ] ) )
                {
                advance( ps );
                }
            }
        // Steps past the '}' and moves on to the next entry.
        advance( ps );
        style++;
        }
    advance( ps );
    ps.styleCount = style;
    return;
    }

/**
 * Applies the declarations of a STYLE attribute. Each name runs to ':' or '=', and each value to
 * ';' or the end. Border properties go to the current table level's four sides (0 top, 1 right, 2
 * bottom, 3 left); font and alignment properties change the current text state.
 */
static final void parseInlineStyle( ParseState ps, byte [] text )
    {
    int posn = 0;
    int idx = 0;
    int i = 0;
    byte [] attr = new byte[ 64 ];
    byte [] junk = new byte[ 64 ];
    while( 0 != text[ posn ] )
        {
        switch( text[ posn ] )
            {
            case '\t' :
            case '\n' :
            case '\r' :
            case ' ' :
                {
                posn++;
                continue;
                }
            default :
                {
                }
            }
        idx = 0;
        while( ( ':' != text[ posn ] ) && ( '=' != text[ posn ] ) )
            {
            attr[ idx ] = text[ posn ];
            posn++;
            idx++;
            }
        posn++;
        attr[ idx ] = 0;
        idx = 0;
        while( ( ';' != text[ posn ] ) && ( 0 != text[ posn ] ) )
            {
            switch( text[ posn ] )
                {
                case '\t' :
                case '\n' :
                case '\r' :
                case ' ' :
                // Whitespace and single quotes are dropped from values, so "1px solid" reads as
                // "1pxsolid".
                case '\'' :
                    {
                    posn++;
                    continue;
                    }
                // Double-quoted text is copied whole, spaces included.
                case '\"' :
                    {
                    posn++;
                    while ( text[ posn ] != '\"' )
                        {
                        if ( idx < junk.length - 1 )
                            {
                            junk[ idx++ ] = text[ posn ];
                            }
                        posn++;
                        }
                    posn++;
                    continue;
                    }
                default :
                    {
                    if ( idx < junk.length - 1 )
                        {
                        junk[ idx ] = text[ posn ];
                        idx++;
                        }
                    posn++;
                    }
                }
            }
        junk[ idx ] = 0;
        if ( 0 != text[ posn ] )
            {
            posn++;
            }
        // Longer names are tested before the shorter names they begin with, because matchPrefix
        // compares prefixes: border-top-width comes before border-top, and border-style before
        // border.
        if ( 0 == matchPrefix( attr, 0, "border-top-width", 16 ) )
            {
            // A thin width gives 2 pixels; any other value gives 5.
            if ( 0 == matchPrefix( junk, 0, "thin", 4 ) )
                {
                ps.tables[ ps.tableIndex ].borders[ 0 ].width = 2;
                }
            else
                {
                ps.tables[ ps.tableIndex ].borders[ 0 ].width = 5;
                }
            }
        else if ( 0 == matchPrefix( attr, 0, "border-top-style", 16 ) )
            {
            parseBorderStyle( ps, junk, 0 );
            }
        else if ( 0 == matchPrefix( attr, 0, "border-top-color", 16 ) )
            {
            }
        else if ( 0 == matchPrefix( attr, 0, "border-right-width", 18 ) )
            {
            if ( 0 == matchPrefix( junk, 0, "thin", 4 ) )
                {
                ps.tables[ ps.tableIndex ].borders[ 1 ].width = 2;
                }
            else
                {
                ps.tables[ ps.tableIndex ].borders[ 1 ].width = 5;
                }
            }
        else if ( 0 == matchPrefix( attr, 0, "border-right-style", 18 ) )
            {
            parseBorderStyle( ps, junk, 1 );
            }
        else if ( 0 == matchPrefix( attr, 0, "border-right-color", 18 ) )
            {
            }
        else if ( 0 == matchPrefix( attr, 0, "border-bottom-width", 19 ) )
            {
            if ( 0 == matchPrefix( junk, 0, "thin", 4 ) )
                {
                ps.tables[ ps.tableIndex ].borders[ 2 ].width = 2;
                }
            else
                {
                ps.tables[ ps.tableIndex ].borders[ 2 ].width = 5;
                }
            }
        else if ( 0 == matchPrefix( attr, 0, "border-bottom-style", 19 ) )
            {
            parseBorderStyle( ps, junk, 2 );
            }
        else if ( 0 == matchPrefix( attr, 0, "border-bottom-color", 19 ) )
            {
            }
        else if ( 0 == matchPrefix( attr, 0, "border-left-width", 17 ) )
            {
            if ( 0 == matchPrefix( junk, 0, "thin", 4 ) )
                {
                ps.tables[ ps.tableIndex ].borders[ 3 ].width = 2;
                }
            else
                {
                ps.tables[ ps.tableIndex ].borders[ 3 ].width = 5;
                }
            }
        else if ( 0 == matchPrefix( attr, 0, "border-left-style", 17 ) )
            {
            parseBorderStyle( ps, junk, 3 );
            }
        else if ( 0 == matchPrefix( attr, 0, "border-left-color", 17 ) )
            {
            }
        else if ( 0 == matchPrefix( attr, 0, "border-top", 10 ) )
            {
            // The shorthand marks the side as set with width 5, whatever its value holds.
            ps.tables[ ps.tableIndex ].borders[ 0 ].set = 1;
            ps.tables[ ps.tableIndex ].borders[ 0 ].width = 5;
            }
        else if ( 0 == matchPrefix( attr, 0, "border-right", 12 ) )
            {
            ps.tables[ ps.tableIndex ].borders[ 1 ].set = 1;
            ps.tables[ ps.tableIndex ].borders[ 1 ].width = 5;
            }
        else if ( 0 == matchPrefix( attr, 0, "border-bottom", 13 ) )
            {
            ps.tables[ ps.tableIndex ].borders[ 2 ].set = 1;
            ps.tables[ ps.tableIndex ].borders[ 2 ].width = 5;
            }
        else if ( 0 == matchPrefix( attr, 0, "border-left", 11 ) )
            {
            ps.tables[ ps.tableIndex ].borders[ 3 ].set = 1;
            ps.tables[ ps.tableIndex ].borders[ 3 ].width = 5;
            }
        else if ( 0 == matchPrefix( attr, 0, "border-style", 12 ) )
            {
            // With spaces removed, "solid dashed" reads as one string. Each style word found goes
            // to the next side in turn, so this example makes the top solid and the right dashed.
            i = 0;
            idx = 0;
            while( 0 != junk[ i ] )
                {
                if ( 0 == matchPrefix( junk, i, "solid", 5 ) )
                    {
                    ps.tables[ ps.tableIndex ].borders[ idx ].set = 1;
                    ps.tables[ ps.tableIndex ].borders[ idx++ ].kind = 1;
                    i = i + 5;
                    }
                else if ( 0 == matchPrefix( junk, i, "dashed", 6 ) )
                    {
                    ps.tables[ ps.tableIndex ].borders[ idx ].set = 1;
                    ps.tables[ ps.tableIndex ].borders[ idx++ ].kind = 2;
                    i = i + 6;
                    }
                else if ( 0 == matchPrefix( junk, i, "dotted", 6 ) )
                    {
                    ps.tables[ ps.tableIndex ].borders[ idx ].set = 1;
                    ps.tables[ ps.tableIndex ].borders[ idx++ ].kind = 3;
                    i = i + 6;
                    }
                else if ( 0 == matchPrefix( junk, i, "none", 4 ) )
                    {
                    ps.tables[ ps.tableIndex ].borders[ idx ].set = 1;
                    ps.tables[ ps.tableIndex ].borders[ idx ].kind = 0;
                    ps.tables[ ps.tableIndex ].borders[ idx++ ].width = 0;
                    i = i + 4;
                    }
                else
                    {
                    i++;
                    }
                }
            // On a TABLE tag (attrContext 0), the top side's set flag and width are copied to the
            // other three sides.
            if ( 0 == ps.attrContext )
                {
                for ( int j = 1; j < 4; ++j )
                    {
                    ps.tables[ ps.tableIndex ].borders[ j ].set = ps.tables[ ps.tableIndex ].borders[ 0 ].set;
                    ps.tables[ ps.tableIndex ].borders[ j ].width = ps.tables[ ps.tableIndex ].borders[ 0 ].width;
                    }
                }
            }
        else if ( ( 0 == matchPrefix( attr, 0, "border", 6 ) ) &&
                  ( ( 0 == attr[ 6 ] ) ||
                  ( 32 == attr[ 6 ] ) ) )
            {
            // A plain border declaration needs a 0 or a space after the name. Its number sets all
            // four widths, and a width of 0 also marks every side set, so no borders are drawn.
            ps.tables[ ps.tableIndex ].borders[ 0 ].width = parseInt( junk, 0 );
            ps.tables[ ps.tableIndex ].borders[ 1 ].width = ps.tables[ ps.tableIndex ].borders[ 0 ].width;
            ps.tables[ ps.tableIndex ].borders[ 2 ].width = ps.tables[ ps.tableIndex ].borders[ 0 ].width;
            ps.tables[ ps.tableIndex ].borders[ 3 ].width = ps.tables[ ps.tableIndex ].borders[ 0 ].width;
            if ( 0 == ps.tables[ ps.tableIndex ].borders[ 0 ].width )
                {
                ps.tables[ ps.tableIndex ].borders[ 0 ].set = 1;
                ps.tables[ ps.tableIndex ].borders[ 1 ].set = 1;
                ps.tables[ ps.tableIndex ].borders[ 2 ].set = 1;
                ps.tables[ ps.tableIndex ].borders[ 3 ].set = 1;
                }
            }
        else if ( 0 == matchPrefix( attr, 0, "font-size", 9 ) )
            {
            // drop the two-letter unit
            junk[ idx - 2 ] = 0;
            ps.fontSize = parseInt( junk, 0 );
            }
        else if ( 0 == matchPrefix( attr, 0, "font-weight", 11 ) )
            {
            if ( 0 == matchPrefix( junk, 0, "bold", 4 ) )
                {
                ps.bold = 1;
                }
            }
        else if ( 0 == matchPrefix( attr, 0, "text-align", 10 ) )
            {
            if ( 0 == matchPrefix( junk, 0, "left", 4 ) )
                {
                ps.align = 0;
                }
            else if ( 0 == matchPrefix( junk, 0, "center", 6 ) )
                {
                ps.align = 2;
                }
            else if ( 0 == matchPrefix( junk, 0, "right", 5 ) )
                {
                ps.align = 1;
                }
            else if ( 0 == matchPrefix( junk, 0, "justify", 7 ) )
                {
                ps.align = 3;
                }
            }
        else if ( 0 == matchPrefix( attr, 0, "width", 5 ) )
            {
            // Applies only on COL and TD/TH tags. Points are converted to pixels, so 144 gives
            // 600, and the result is applied at once as a fixed column width.
            if ( ( 2 == ps.attrContext ) || ( 1 == ps.attrContext ) )
                {
                int width = (int)( parseInt( junk, 0 ) * 300 / 72.0 );
                applyRowHeight( ps, width, 0 );
                }
            }
        else if ( 0 == matchPrefix( attr, 0, "font-family", 11 ) )
            {
            // The first font name is copied up to a comma, and the rest of fontName is cleared.
            int j = 0;
            while( ( (int)',' != (int)junk[ j ] ) && ( 0 != junk[ j ] ) )
                {
                ps.fontName[ j ] = junk[ j ];
                j++;
                }
            while( j < ps.fontName.length )
                {
                ps.fontName[ j++ ] = 0;
                }
            }
        }
    }

/**
 * Applies one attribute of the current tag; parseAttributes calls it for each name and value.
 * Several attributes mean different things depending on ps.attrContext, which parseTag sets.
 * Column and cell widths are not applied here: they are returned in attributeResult, so
 * parseAttributes can apply them once it knows whether COLSPAN was present.
 */
static final void applyAttribute( ParseState ps, byte [] attr, byte [] val, AttributeResult attributeResult )
    {
    int maxWidth = ps.margins.right - ps.margins.left;
    int table = ps.tableIndex;
    int i = 0;
    // Only the letters a to z are upper-cased, and only up to the first 0 or space.
    while( ( 0 != attr[ i ] ) && ( 32 != attr[ i ] ) )
        {
        if ( ( attr[ i ] >= 'a' ) && ( attr[ i ] <= 'z' ) )
            {
            attr[ i ] &= 0x00DF;
            }
        ++i;
        }
    if ( 0 == matchPrefix( attr, 0, "BORDER", 6 ) )
        {
        // BORDER is given in points and stored in pixels: 1 gives 4, since 300 / 72 is about 4.17.
        ps.tables[ table ].borderWidth = (int)( parseInt( val, 0 ) * 300.0 / 72.0 );
        }
    else if ( 0 == matchPrefix( attr, 0, "WIDTH", 5 ) )
        {
        // A '%' at index 1, 2 or 3 marks a percentage of up to three digits, such as "5%" or
        // "100%".
        if( ( ( '%' == val[ 1 ] ) || ( '%' == val[ 2 ] ) ) || ( '%' == val[ 3 ] ) )
            {
            if ( 0 == ps.attrContext )
                {
                // A nested table's percentage is of the parent cell's width, or of the parent
                // table's width when the cell has none. In widthMode 0 this also freezes the
                // column and, during measuring, spaces the nested table's cells that far apart.
                if ( 0 < ps.tableIndex )
                    {
                    if ( 0 == ps.tables[ table ].widthMode )
                        {
                        ps.tables[ table ].colActive[ ps.tables[ table ].colIndex ] = 0;
                        int currentSpan = ps.tables[ table - 1 ].colSpan[ ps.tables[ table - 1 ].colIndex ];
                        maxWidth = (int)( ps.tables[ table - 1 ].rows[ 0 ].cells[ ps.tables[ table - 1 ].colIndex + currentSpan ].left -
                                 ps.tables[ table - 1 ].rows[ 0 ].cells[ ps.tables[ table - 1 ].colIndex ].left );
                        if ( 0 == maxWidth )
                            {
                            maxWidth = ps.tables[ table - 1 ].width;
                            }
                        if ( 1 == ps.tables[ table ].open )
                            {
                            for( int k = 0; k < 128; ++k )
                                {
                                for( int l = 1; l < 32; ++l )
                                    {
                                    ps.tables[ table ].rows[ k ].cells[ l ].left =
                                    ( ps.tables[ table ].rows[ k ].cells[ l - 1 ].left + maxWidth );
                                    }
                                }
                            }
                        }
                    else
                        {
                        maxWidth = ps.tables[ table - 1 ].width;
                        }
                    }
                // For example, "50%" of the 2400-pixel text width gives 1200.
                ps.tables[ table ].width = (int)( ( parseInt( val, 0 ) / 100.0 ) * maxWidth );
                ps.tables[ table ].widthMode = 0;
                }
            else if ( ( 1 == ps.attrContext ) || ( 2 == ps.attrContext ) )
                {
                // Column and cell percentages are of the table width, which is taken as the right
                // margin's x (2475) when none was set.
                if ( 0 == ps.tables[ table ].width )
                    {
                    ps.tables[ table ].width = ps.margins.right;
                    }
                attributeResult.width = (int)( ( parseInt( val, 0 ) / 100.0 ) * ps.tables[ table ].width );
                attributeResult.hasWidth = true;
                }
            }
        else
            {
            if ( 0 == ps.attrContext )
                {
                // Absolute widths are points converted to pixels and clamped to the right margin's
                // x.
                ps.tables[ table ].width = (int)( parseInt( val, 0 ) * 300.0 / 72.0 );
                if ( ps.margins.right < ps.tables[ table ].width )
                    {
                    ps.tables[ table ].width = ps.margins.right;
                    }
                ps.tables[ table ].widthMode = 0;
                }
            else if ( ( 1 == ps.attrContext ) || ( 2 == ps.attrContext ) )
                {
                if ( 0 == ps.tables[ table ].width )
                    {
                    ps.tables[ table ].width = ps.margins.right;
                    }
                attributeResult.width = (int)( parseInt( val, 0 ) * 300.0 / 72.0 );
                attributeResult.hasWidth = true;
                }
            }
        }
    else if ( 0 == matchPrefix( attr, 0, "HEIGHT", 6 ) )
        {
        // HEIGHT counts only on cells: it clears hasHeight and sets tableHeight to the value times
        // 300 / 144, so 72 gives 150.
        if ( 2 == ps.attrContext )
            {
            ps.tables[ table ].hasHeight = 0;
            ps.tableHeight = (int)( parseInt( val, 0 ) * 300.0 / 144.0 );
            }
        }
    else if ( 0 == matchPrefix( attr, 0, "SPAN", 4 ) )
        {
        // SPAN on a COL tag sets the span of the column at spanIndex and moves spanIndex past it.
        if ( ( 0 <= ps.tables[ table ].spanIndex ) && ( ps.tables[ table ].spanIndex < 32 ) )
            {
            int cspan = clampSpan( parseInt( val, 0 ), ps.tables[ table ].spanIndex );
            ps.tables[ table ].colSpan[ ps.tables[ table ].spanIndex ] = cspan;
            ps.tables[ table ].spanIndex += cspan;
            }
        attributeResult.spanMode = 0;
        }
    else if ( 0 == matchPrefix( attr, 0, "COLSPAN", 7 ) )
        {
        // COLSPAN marks each covered cell with the number of columns left in the span: colspan 3
        // at column 2 gives spans 3, 2 and 1 to columns 2, 3 and 4.
        int span = clampSpan( parseInt( val, 0 ), ps.tables[ table ].colIndex );
        ps.tables[ table ].colSpan[ ps.tables[ table ].colIndex ] = span;
        ps.tables[ table ].rows[ ps.tables[ table ].rowIndex ].cells[ ps.tables[ table ].colIndex ].span = (byte) span;
        for( int k = 0; k < span; ++k )
            {
            ps.tables[ table ].rows[ ps.tables[ table ].rowIndex ].cells[ ( ps.tables[ table ].colIndex + k ) ].span = (byte) ( span - k );
            }
        attributeResult.spanMode = 1;
        }
    else if ( 0 == matchPrefix( attr, 0, "ROWSPAN", 7 ) )
        {
        spanCells( ps, parseInt( val, 0 ) );
        }
    else if ( 0 == matchPrefix( attr, 0, "STYLE", 5 ) )
        {
        parseInlineStyle( ps, val );
        }
    else if ( 0 == matchPrefix( attr, 0, "CLASS", 5 ) )
        {
        selectFontClass( ps, val );
        }
    else if ( 0 == matchPrefix( attr, 0, "ALIGN", 5 ) )
        {
        // Alignment is taken outside tables, on a top-level table before its first cell is
        // measured, and while the top-level table is being drawn. Right alignment holds only in a
        // frozen top-level column and is read as left otherwise.
        if ( ( ( 0 == ps.tableIndex ) &&
               ( ( ( 0 == ps.tables[ 0 ].rows[ 0 ].cellCount ) && ( 1 == ps.tables[ 0 ].open ) ) ||
                 ( 0 == ps.tables[ 0 ].open ) ) ) ||
             ( 0 == ps.inTable ) )
            {
            if ( 0 == matchPrefix( val, 0, "left", 4 ) )
                {
                ps.align = 0;
                }
            else if ( 0 == matchPrefix( val, 0, "center", 6 ) )
                {
                ps.align = 2;
                }
            else if ( 0 == matchPrefix( val, 0, "right", 5 ) )
                {
                if( 0 == ps.tables[ 0 ].colActive[ ps.tables[ 0 ].colIndex ] )
                    {
                    ps.align = 1;
                    }
                else
                    {
                    ps.align = 0;
                    }
                }
            else if ( 0 == matchPrefix( val, 0, "justify", 7 ) )
                {
                ps.align = 3;
                }
            }
        }
    else if ( 0 == matchPrefix( attr, 0, "SIZE", 4 ) )
        {
        // A leading '-' lowers the size by the number, so "-2" turns 12 into 10. Plain values 1 to
        // 7 map to 9 to 15 points, and other values leave the size alone.
        if ( ( '+' == val[ 0 ] ) || ( '-' == val[ 0 ] ) )
            {
            ps.fontSize += parseInt( val, 0 );
            }
        else
            {
            switch( parseInt( val, 0 ) )
                {
                case 1 :
                    {
                    ps.fontSize = 9;
                    break;
                    }
                case 2 :
                    {
                    ps.fontSize = 10;
                    break;
                    }
                case 3 :
                    {
                    ps.fontSize = 11;
                    break;
                    }
                case 4 :
                    {
                    ps.fontSize = 12;
                    break;
                    }
                case 5 :
                    {
                    ps.fontSize = 13;
                    break;
                    }
                case 6 :
                    {
                    ps.fontSize = 14;
                    break;
                    }
                case 7 :
                    {
                    ps.fontSize = 15;
                    break;
                    }
                default :
                    {
                    break;
                    }
                }
            }
        }
    else if ( 0 == matchPrefix( attr, 0, "CELLPADDING", 11 ) )
        {
        // CELLPADDING counts only on TABLE tags, either as a percentage of the table width or as
        // points; 5 points, for example, gives 20 pixels.
        if( ( ( '%' == val[ 1 ] ) || ( '%' == val[ 2 ] ) ) || ( '%' == val[ 3 ] ) )
            {
            if ( 0 == ps.attrContext )
                {
                ps.tables[ table ].cellPadding = (int)( ( parseInt( val, 0 ) / 100.0 ) * ps.tables[ table ].width );
                }
            }
        else
            {
            if ( 0 == ps.attrContext )
                {
                ps.tables[ table ].cellPadding = (int)( ( parseInt( val, 0 ) * 300.0 ) / 72.0 );
                }
            }
        }
    else if ( 0 == matchPrefix( attr, 0, "SCOPE", 5 ) )
        {
        // SCOPE=column marks the current column as a header column, which positionCell freezes
        // after the first row.
        if ( 0 == matchPrefix( val, 0, "column", 6 ) )
            {
            ps.tables[ table ].colHeader[ ps.tables[ table ].colIndex ] = 1;
            }
        }
    else if ( 0 == matchPrefix( attr, 0, "FACE", 4 ) )
        {
        // FACE keeps only the first font name, up to a space or comma, and ends it with a 0.
        i = 0;
        while( ( 32 != val[ i ] ) &&
               ( 44 != val[ i ] ) &&
               ( 0 != val[ i ] ) )
            {
            ps.fontName[ i ] = val[ i ];
            i++;
            }
        ps.fontName[ i ] = 0;
        }
    else if ( 0 == matchPrefix( attr, 0, "TYPE", 4 ) )
        {
        // INPUT of type checkbox or radio writes a two-byte marker and two spaces into the run;
        // other types add nothing.
        if ( ( 0 != matchPrefix( val, 0, "checkbox", 8 ) ) &&
             ( 0 != matchPrefix( val, 0, "CHECKBOX", 8 ) ) )
            {
            if ( ( 0 == matchPrefix( val, 0, "radio", 5 ) ) ||
                 ( 0 == matchPrefix( val, 0, "RADIO", 5 ) ) )
                {
                byte [] circle = new byte[ 2 ];
                circle[ 0 ] = (byte) 203;
                circle[ 1 ] = '%';
                byte [] space = new byte[ 1 ];
                space[ 0 ] = ' ';
                appendText( ps, circle, 1 );
                appendText( ps, space, 0 );
                appendText( ps, space, 0 );
                }
            }
        else
            {
            byte [] square = new byte[ 2 ];
            square[ 0 ] = (byte) 161;
            square[ 1 ] = '%';
            byte [] space = new byte[ 1 ];
            space[ 0 ] = ' ';
            appendText( ps, square, 1 );
            appendText( ps, space, 0 );
            appendText( ps, space, 0 );
            }
        }
    }

/**
 * Keeps a span between 1 and 31 - start, so that cells[col + span] stays inside the 32-cell row:
 * start 29 allows at most 2, and a span of 0 or less becomes 1.
 */
private static int clampSpan( int span, int start )
    {
    int limit = 32 - 1 - start;
    if ( span > limit )
        {
        span = limit;
        }
    if ( span < 1 )
        {
        span = 1;
        }
    return( span );
    }

/**
 * Walks the tag text from posn, just after the tag name, collecting name=value pairs and passing
 * each to applyAttribute. Values may be in double quotes, in single quotes or bare; names keep up
 * to 255 bytes and values up to 511, and a '<' ends the walk. Any width collected is applied once
 * at the end. Returns 0 in every case.
 */
static final int parseAttributes( ParseState ps, byte [] text, int posn )
    {
    int result = 0;
    int idx = posn;
    boolean finished = false;
    AttributeResult attributeResult = new AttributeResult();
    attributeResult.hasWidth = false;
    attributeResult.width = 0;
    attributeResult.spanMode = 0;
    byte [] attr = new byte[ 256 ];
    byte [] junk = new byte[ 512 ];
    int j = 0;
    while ( ( 0 != text[ idx ] ) && ( false == finished ) )
        {
        switch( text[ idx ] )
            {
            case ' ' :
                {
                ++idx;
                continue;
                }
            case '\"' :
                {
                j = 0;
                idx++;
                while( '\"' != text[ idx ] )
                    {
                    if ( j < junk.length - 1 )
                        {
                        junk[ j ] = text[ idx ];
                        j++;
                        }
                    idx++;
                    }
                junk[ j ] = 0;
                idx++;
                // A quoted string with no '=' before it is applied under the last name read.
                applyAttribute( ps, attr, junk, attributeResult );
                continue;
                }
            case '\'' :
                {
                j = 0;
                idx++;
                while( '\'' != text[ idx ] )
                    {
                    if ( j < junk.length - 1 )
                        {
                        junk[ j ] = text[ idx ];
                        j++;
                        }
                    idx++;
                    }
                junk[ j ] = 0;
                idx++;
                applyAttribute( ps, attr, junk, attributeResult );
                continue;
                }
            case '<' :
                {
                finished = true;
                continue;
                }
            case '=' :
                {
                j = 0;
                idx++;
                while( ' ' == text[ idx ] )
                    {
                    ++idx;
                    }
                if ( '\"' == text[ idx ] )
                    {
                    j = 0;
                    idx++;
                    while( '\"' != text[ idx ] )
                        {
                        if ( j < junk.length - 1 )
                            {
                            junk[ j ] = text[ idx ];
                            j++;
                            }
                        idx++;
                        }
                    }
                else if ( '\'' == text[ idx ] )
                    {
                    j = 0;
                    idx++;
                    while( '\'' != text[ idx ] )
                        {
                        if ( j < junk.length - 1 )
                            {
                            junk[ j ] = text[ idx ];
                            j++;
                            }
                        idx++;
                        }
                    }
                else
                    {
                    // A bare value ends at whitespace, a quote, '<', '>' or the end of the text.
                    j = 0;
                    while( ( 0 != text[ idx ] ) &&
                           ( ' ' != text[ idx ] ) &&
                           ( '\"' != text[ idx ] ) &&
                           ( '\'' != text[ idx ] ) &&
                           ( '>' != text[ idx ] ) &&
                           ( '<' != text[ idx ] ) &&
                           ( '\n' != text[ idx ] ) &&
                           ( '\r' != text[ idx ] ) )
                        {
                        if ( j < junk.length - 1 )
                            {
                            junk[ j ] = text[ idx ];
                            j++;
                            }
                        idx++;
                        }
                    }
                junk[ j ] = 0;
                // Steps past the closing quote, or past the delimiter that ended the value.
                if ( 0 != text[ idx ] )
                    {
                    idx++;
                    }
                applyAttribute( ps, attr, junk, attributeResult );
                continue;
                }
            default :
                {
                break;
                }
            }
        j = 0;
        // For example, in the tag text TD COLSPAN=2 WIDTH=50% read from index 2, COLSPAN with
        // value 2 is applied, then WIDTH with 50%, whose width is applied after the loop with span
        // mode 1.
        while( ( '=' != text[ idx ] ) && ( ' ' != text[ idx ] ) && ( 0 != text[ idx ] ) )
            {
            if ( j < attr.length - 1 )
                {
                attr[ j ] = text[ idx ];
                j++;
                }
            idx++;
            }
        // A name ended by a space steps over it; a name ended by '=' leaves the '=' for the '='
        // case.
        if( ( 0 != text[ idx ] ) && ( '=' != text[ idx ] ) )
            {
            ++idx;
            }
        attr[ j ] = 0;
        }
    // The width is applied with the mode COLSPAN left behind, so WIDTH acts the same whether it
    // comes before or after COLSPAN.
    if (true == attributeResult.hasWidth)
        {
        applyRowHeight( ps, attributeResult.width, attributeResult.spanMode );
        }
    return( result );
    }

/**
 * Dispatches one tag, whose text parseDocument collected between '<' and '>'. The name is
 * upper-cased in place up to its first space, and attribute values keep their case. Since
 * matchPrefix tests prefixes, order and extra checks keep tags apart: LINK is tested before LI,
 * COLGROUP before COL, TH and /TH reject a following 'E', and B, I, U and P require the name to
 * end there. Returns 0 in every case.
 */
static final int parseTag( ParseState ps, byte [] tag )
    {
    int result = 0;
    for( int i = 0;
             ( 0 != tag[ i ] ) &&
             ( 32 != tag[ i ] );
             i++ )
        {
        if ( ( tag[ i ] >= 'a' ) && ( tag[ i ] <= 'z' ) )
            {
            tag[ i ] &= 0x00DF;
            }
        }
    // attribute context: 0 table, 1 column, 2 cell, 3 anything else
    ps.attrContext = 3;
    // HTML marks that no table level is open (-1); /HTML ends parsing.
    if ( 0 == matchPrefix( tag, 0, "HTML", 4 ) )
        {
        ps.tableIndex = -1 ;
        }
    else if ( 0 == matchPrefix( tag, 0, "/HTML", 5 ) )
        {
        ps.done = 1;
        }
    else if ( 0 == matchPrefix( tag, 0, "TITLE", 5 ) )
        {
        // Title and script contents are skipped without layout; HEAD, LINK and comment-like tags
        // are accepted and have no effect.
        skipToEndTag( ps, tag );
        }
    else if ( 0 == matchPrefix( tag, 0, "STYLE", 5 ) )
        {
        parseStyleSheet( ps );
        }
    else if ( 0 == matchPrefix( tag, 0, "SCRIPT", 6 ) )
        {
        skipToEndTag( ps, tag );
        }
    else if ( ( 0 == matchPrefix( tag, 0, "LINK", 4 ) ) ||
              ( 0 == matchPrefix( tag, 0, "!--", 3 ) ) ||
              ( 0 == matchPrefix( tag, 0, "HEAD", 4 ) ) )
        {
        }
    else if ( 0 == matchPrefix( tag, 0, "H1", 2 ) )
        {
        // Headings H1 to H6 set 18, 16, 14, 12, 10 and 8 points in bold and start at the left
        // margin; their attributes, such as ALIGN or STYLE, are read from index 2.
        ps.fontSize = 18;
        ps.bold = 1;
        ps.cursor.x = ps.margins.left;
        parseAttributes( ps, tag, 2 );
        }
    else if ( 0 == matchPrefix( tag, 0, "H2", 2 ) )
        {
        ps.fontSize = 16;
        ps.bold = 1;
        ps.cursor.x = ps.margins.left;
        parseAttributes( ps, tag, 2 );
        }
    else if ( 0 == matchPrefix( tag, 0, "H3", 2 ) )
        {
        ps.fontSize = 14;
        ps.bold = 1;
        ps.cursor.x = ps.margins.left;
        parseAttributes( ps, tag, 2 );
        }
    else if ( 0 == matchPrefix( tag, 0, "H4", 2 ) )
        {
        ps.fontSize = 12;
        ps.bold = 1;
        ps.cursor.x = ps.margins.left;
        parseAttributes( ps, tag, 2 );
        }
    else if ( 0 == matchPrefix( tag, 0, "H5", 2 ) )
        {
        ps.fontSize = 10;
        ps.bold = 1;
        ps.cursor.x = ps.margins.left;
        parseAttributes( ps, tag, 2 );
        }
    else if ( 0 == matchPrefix( tag, 0, "H6", 2 ) )
        {
        ps.fontSize = 8;
        ps.bold = 1;
        ps.cursor.x = ps.margins.left;
        parseAttributes( ps, tag, 2 );
        }
    else if ( ( 0 == matchPrefix( tag, 0, "/H1", 3 ) ) ||
              ( 0 == matchPrefix( tag, 0, "/H2", 3 ) ) ||
              ( 0 == matchPrefix( tag, 0, "/H3", 3 ) ) ||
              ( 0 == matchPrefix( tag, 0, "/H4", 3 ) ) ||
              ( 0 == matchPrefix( tag, 0, "/H5", 3 ) ) ||
              ( 0 == matchPrefix( tag, 0, "/H6", 3 ) ) )
        {
        // Closing a heading draws its text, moves down a line and a half, and resets the font.
        if ( 0 != ps.text.length )
            {
            flushText( ps );
            clearTextBuffer( ps );
            }
        newLine( ps, 2 );
        resetFontDefaults( ps );
        }
    else if ( 0 == matchPrefix( tag, 0, "HR", 2 ) )
        {
        // HR draws the rule, and text then starts again at the left margin.
        advanceLine( ps );
        ps.cursor.x = ps.margins.left;
        }
    else if ( 0 == matchPrefix( tag, 0, "TABLE", 5 ) )
        {
        // When not seeking and the top-level table is in its drawing pass, a nested table is
        // skipped whole; its height was added to the parent row during the measuring pass.
        if ( ( 0 == ps.seeking ) && ( 0 == ps.tableIndex ) && ( 0 == ps.tables[ 0 ].open ) )
            {
            skipTable( ps );
            }
        else
            {
            if ( 0 == matchPrefix( tag, 0, "TABLE", 5 ) )
                {
                // Otherwise a new level opens. A nested level is marked on its parent and takes
                // the parent's widthMode and cell position; a top-level one starts 5 pixels lower,
                // in widthMode 1, with no set width.
                ps.tableIndex++;
                ps.tables[ ps.tableIndex ].level = ps.tableIndex;
                if ( 0 < ps.tableIndex )
                    {
                    ps.tables[ ps.tableIndex - 1 ].hasNested = 1;
                    ps.tables[ ps.tableIndex ].widthMode = ps.tables[ ps.tableIndex - 1 ].widthMode;
                    inheritTableLayout( ps );
                    }
                else
                    {
                    ps.cursor.y += 5.0f;
                    ps.tables[ ps.tableIndex ].hasNested = 0;
                    ps.tables[ ps.tableIndex ].widthMode = 1;
                    ps.tables[ ps.tableIndex ].width = 0;
                    }
                }
            // Every table starts in the measuring pass (open 1), and resumePos is just after the
            // tag, where the drawing pass will begin reading again.
            ps.attrContext = 0;
            ps.tableHeight = 50;
            ps.inTable = 1;
            ps.tables[ ps.tableIndex ].open = 1;
            ps.tables[ ps.tableIndex ].colIndex = 0;
            ps.tables[ ps.tableIndex ].rowIndex = -1;
            ps.tables[ ps.tableIndex ].rowCount = 0;
            ps.tables[ ps.tableIndex ].resumePos = ps.bufPos;
            ps.tables[ ps.tableIndex ].distribute = 0;
            if ( 0 == matchPrefix( tag, 0, "TABLE", 5 ) )
                {
                // Columns start active with span 1, padding is 10 pixels and BORDER 0 until
                // attributes say otherwise. initCellGrid runs after the attributes so that it uses
                // their border and padding.
                for( int i = 0; i < 32; ++i )
                    {
                    ps.tables[ ps.tableIndex ].colActive[ i ] = 1;
                    ps.tables[ ps.tableIndex ].colSpan[ i ] = 1;
                    ps.tables[ ps.tableIndex ].colHeader[ i ] = 0;
                    }
                ps.tables[ ps.tableIndex ].spanIndex = 0;
                ps.tables[ ps.tableIndex ].cellOpen = 0;
                ps.tables[ ps.tableIndex ].borderWidth = 0;
                ps.tables[ ps.tableIndex ].cellPadding = 10;
                resetFontDefaults( ps );
                parseAttributes( ps, tag, 5 );
                initCellGrid( ps );
                }
            }
        }
    else if ( 0 == matchPrefix( tag, 0, "/TABLE", 6 ) )
        {
        // /TABLE first closes a cell that is still open: it measures the cell in the measuring
        // pass, or draws its borders in the top-level drawing pass when not seeking. Then it
        // finishes the last row.
        if ( ( 1 == ps.inTable ) && ( ps.tables[ ps.tableIndex ].rowIndex > -1 ) )
            {
            if ( 1 == ps.tables[ ps.tableIndex ].cellOpen )
                {
                if ( 0 != ps.text.length )
                    {
                    flushText( ps );
                    clearTextBuffer( ps );
                    }
                if ( 1 == ps.tables[ ps.tableIndex ].open )
                    {
                    positionCell( ps );
                    equalizeRowHeights( ps );
                    }
                else if ( ( 1 == ps.inTable ) && ( 0 == ps.seeking ) && ( 0 == ps.tables[ 0 ].open ) )
                    {
                    drawAllBorders( ps );
                    }
                resetFontDefaults( ps );
                ps.tables[ ps.tableIndex ].cellOpen = 0;
                }
            if ( 1 == ps.tables[ ps.tableIndex ].open )
                {
                if ( 1 == ps.tables[ ps.tableIndex ].distribute )
                    {
                    distributeColumnWidths( ps );
                    }
                // Measuring: the last row's bottom gains border and padding, and the cursor moves
                // below the row.
                newLine( ps, 3 );
                updateRowHeight( ps );
                ps.cursor.y = ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].top +
                          ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].height;
                }
            else
                {
                // Drawing: a top-level table moves the cursor below its last row.
                if ( 0 == ps.tableIndex )
                    {
                    ps.cursor.y = ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].top +
                                    ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].height;
                    }
                if ( 1 == ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].cells[ ps.tables[ ps.tableIndex ].colIndex ].spanned )
                    {
                    setCellStart( ps );
                    }
                if ( 1 == ps.tables[ ps.tableIndex ].hasHeight )
                    {
                    ps.tableHeight = ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].height;
                    }
                }
            if ( 0 == matchPrefix( tag, 0, "/TABLE", 6 ) )
                {
                // At the end of a measuring pass the table switches to its drawing pass and bufPos
                // goes back to resumePos. tableIndex stays at this level, because level equals the
                // index set when the table opened. A nested table also passes its height to the
                // parent's row.
                if ( 1 == ps.tables[ ps.tableIndex ].open )
                    {
                    // measuring pass done: rewind and lay the table out for real
                    ps.inTable = 1;
                    ps.tables[ ps.tableIndex ].open = 0;
                    ps.tables[ ps.tableIndex ].rowCount = ( ps.tables[ ps.tableIndex ].rowIndex + 1 );
                    ps.bufPos = ps.tables[ ps.tableIndex ].resumePos;
                    if ( 0 < ps.tableIndex )
                        {
                        accumulateNestedHeight( ps );
                        }
                    else if ( 0 == ps.tables[ ps.tableIndex ].hasNested )
                        {
                        ps.tables[ ps.tableIndex ].colIndex = 0;
                        ps.tables[ ps.tableIndex ].spanIndex = 0;
                        }
                    ps.tables[ ps.tableIndex ].rowIndex = -1;
                    ps.tableIndex = ps.tables[ ps.tableIndex ].level;
                    }
                else if ( 0 == ps.tableIndex )
                    {
                    // At the end of the top-level drawing pass the table is left, tableIndex goes
                    // from level 0 to -1, and every level is reset.
                    ps.inTable = 0;
                    ps.tableIndex = ps.tables[ 0 ].level;
                    ps.tableIndex--;
                    resetTables( ps );
                    }
                else
                    {
                    // At the end of a nested table's drawing pass, control returns to the parent
                    // level.
                    ps.tableIndex--;
                    }
                }
            resetFontDefaults( ps );
            }
        else
            {
            // A /TABLE with no row open closes a top-level table without any layout.
            if ( 0 == ps.tableIndex )
                {
                ps.inTable = 0;
                ps.tableIndex--;
                resetTables( ps );
                }
            }
        }
    else if ( 0 == matchPrefix( tag, 0, "COLGROUP", 8 ) )
        {
        }
    else if ( 0 == matchPrefix( tag, 0, "COL", 3 ) )
        {
        // COL applies SPAN and WIDTH in column context, then moves to the next column past its
        // span.
        ps.attrContext = 1;
        parseAttributes( ps, tag, 3 );
        ps.tables[ ps.tableIndex ].colIndex +=
                            ps.tables[ ps.tableIndex ].colSpan[ ps.tables[ ps.tableIndex ].colIndex ];
        }
    else if ( 0 == matchPrefix( tag, 0, "TR", 2 ) )
        {
        // TR records the position of its own '<' as startPos, so a row cut off by the end of a
        // page can be laid out again from its start.
        ps.tables[ ps.tableIndex ].startPos = ps.bufPos - 1;
        while( '<' != ps.buffer[ ps.tables[ ps.tableIndex ].startPos ] )
            {
            ps.tables[ ps.tableIndex ].startPos--;
            }
        // A cell left open because /TD is missing is closed here, as /TD would close it.
        if ( 1 == ps.tables[ ps.tableIndex ].cellOpen )
            {
            if ( 0 != ps.text.length )
                {
                flushText( ps );
                clearTextBuffer( ps );
                }
            if ( 1 == ps.tables[ ps.tableIndex ].open )
                {
                positionCell( ps );
                equalizeRowHeights( ps );
                }
            else if ( ( 1 == ps.inTable ) && ( 0 == ps.seeking ) )
                {
                drawAllBorders( ps );
                }
            resetFontDefaults( ps );
            ps.tables[ ps.tableIndex ].cellOpen = 0;
            }
        // hasHeight is set on every new row; a cell's HEIGHT clears it.
        ps.tables[ ps.tableIndex ].rowIndex++;
        ps.tables[ ps.tableIndex ].hasHeight = 1;
        ps.tables[ ps.tableIndex ].colIndex = 0;
        if ( 1 == ps.tables[ ps.tableIndex ].open )
            {
            if ( 1 == ps.tables[ ps.tableIndex ].distribute )
                {
                distributeColumnWidths( ps );
                }
            // Measuring: the previous row is finished, adding bottom border, padding and height,
            // and the cursor is placed below it at the first column; the new row is then reset
            // there.
            if ( 0 < ps.tables[ ps.tableIndex ].rowIndex )
                {
                ps.tables[ ps.tableIndex ].rowIndex--;
                newLine( ps, 3 );
                updateRowHeight( ps );
                ps.cursor.y = ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].top +
                         ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].height;
                ps.tables[ ps.tableIndex ].rowIndex++;
                ps.cursor.x = ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].cells[ 0 ].left;
                }
            resetCell( ps );
            if ( 1 == ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ]
                          .cells[ ps.tables[ ps.tableIndex ].colIndex ].spanned )
                {
                setCellStart( ps );
                }
            }
        else
            {
            // Drawing: tableHeight takes the row's measured height, and every row after the first
            // starts below the one before.
            if ( 1 == ps.tables[ ps.tableIndex ].hasHeight )
                {
                ps.tableHeight = ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].height;
                }
            ps.cursor.x = ps.margins.left;
            if ( 0 < ps.tables[ ps.tableIndex ].rowIndex )
                {
                newLine( ps, 3 );
                }
            }
        // maxLineHeight is kept per row, so it starts again with each row.
        ps.maxLineHeight = 0;
        }
    else if ( 0 == matchPrefix( tag, 0, "/TR", 3 ) )
        {

        /* DO NOTHING EXCEPT PARSE IT */

        }
    else if ( ( 0 == matchPrefix( tag, 0, "TD", 2 ) ) ||
              ( ( 0 == matchPrefix( tag, 0, "TH", 2 ) ) && ( 'E' != tag[ 2 ] ) ) )
        {
        // TD and TH take effect only once a table level and a row exist. Before any TR they select
        // level 0 when none is open, and row 0.
        if ( ( -1 != ps.tableIndex ) && ( -1 != ps.tables[ ps.tableIndex ].rowIndex ) )
            {
            // The span of the column at colIndex goes back to 1, and columns covered by a rowspan
            // from above are skipped.
            ps.tables[ ps.tableIndex ].colSpan[ ps.tables[ ps.tableIndex ].colIndex ] = 1;
            ps.attrContext = 2;
            while ( 1 == ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].cells
                        [ ps.tables[ ps.tableIndex ].colIndex ].spanned )
                {
                ps.tables[ ps.tableIndex ].colIndex++;
                }
            // An open previous cell is closed as /TD would close it, and advanceCell then moves
            // past it.
            if ( 1 == ps.tables[ ps.tableIndex ].cellOpen )
                {
                if ( 0 != ps.text.length )
                    {
                    flushText( ps );
                    clearTextBuffer( ps );
                    }
                if ( 1 == ps.tables[ ps.tableIndex ].open )
                    {
                    positionCell( ps );
                    equalizeRowHeights( ps );
                    }
                else if ( ( 1 == ps.inTable ) && ( 0 == ps.seeking ) )
                    {
                    drawAllBorders( ps );
                    }
                resetFontDefaults( ps );
                advanceCell( ps );
                }
            else if ( ( 0 < ps.tableIndex ) &&
                      ( 0 == ps.tables[ ps.tableIndex - 1 ].colActive[ ps.tables[ ps.tableIndex - 1 ].colIndex ] ) &&
                      0 == ps.tables[ ps.tableIndex ].open &&
                      0 == ps.tables[ ps.tableIndex ].colActive[ ps.tables[ ps.tableIndex ].colIndex ] &&
                      0 == ps.tables[ ps.tableIndex ].colIndex )
                {
                // In the drawing pass of a nested table, the first cell of a row spreads the row's
                // cells evenly when neither level's column is active.
                extendRowCells( ps );
                }
            // Each new cell starts with no per-side border settings before its attributes are read
            // in cell context.
            ps.tables[ ps.tableIndex ].cellOpen = 1;
            resetBorders( ps );
            parseAttributes( ps, tag, 2 );
            if ( 0 == matchPrefix( tag, 0, "TH", 2 ) )
                {
                ps.bold = 1;
                }
            // In the measuring pass the row's cell count grows by the cell's span;
            // distributeColumnWidths divides by this count for row 0.
            if ( 1 == ps.tables[ ps.tableIndex ].open )
                {
                ps.inCell = 1;
                ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].cellCount +=
                        ps.tables[ ps.tableIndex ].colSpan[ ps.tables[ ps.tableIndex ].colIndex ];
                }
            // Text starts at the cell's left edge and at the row's top.
            ps.cursor.x = ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ]
                                .cells[ ps.tables[ ps.tableIndex ].colIndex ].left;
            ps.cursor.y = ps.tables[ ps.tableIndex ].rows[ ps.tables[ ps.tableIndex ].rowIndex ].top;
            }
        else
            {
            if ( -1 == ps.tableIndex )
                {
                ps.tableIndex = 0;
                }
            ps.tables[ ps.tableIndex ].rowIndex = 0;
            }
        }
    else if ( ( 0 == matchPrefix( tag, 0, "/TD", 3 ) ) ||
              ( ( 0 == matchPrefix( tag, 0, "/TH", 3 ) ) && ( 'E' != tag[ 3 ] ) ) )
        {
        // /TD draws the cell's text, then measures the cell or draws its borders as the pass
        // requires, resets the font and moves on to the next cell.
        if ( 0 != ps.text.length )
            {
            flushText( ps );
            clearTextBuffer( ps );
            }
        if ( 1 == ps.tables[ ps.tableIndex ].open )
            {
            positionCell( ps );
            equalizeRowHeights( ps );
            }
        else if ( ( 1 == ps.inTable ) && ( 0 == ps.seeking ) )
            {
            drawAllBorders( ps );
            }
        resetFontDefaults( ps );
        advanceCell( ps );
        ps.tables[ ps.tableIndex ].cellOpen = 0;
        }
    else if ( 0 == matchPrefix( tag, 0, "OL", 2 ) )
        {
        // Ordered lists are numbered from 1. Unordered lists use marker type 5 and, outside
        // tables, start with a line and a half of space.
        ps.inList = 1;
        ps.listState.type = 0;
        ps.listState.counter = 1;
        }
    else if ( 0 == matchPrefix( tag, 0, "/OL", 3 ) )
        {
        ps.inList = 0;
        }
    else if ( 0 == matchPrefix( tag, 0, "UL", 2 ) )
        {
        ps.inList = 1;
        ps.listState.type = 5;
        if ( 0 == ps.inTable )
            {
            newLine( ps, 2 );
            }
        }
    else if ( 0 == matchPrefix( tag, 0, "/UL", 3 ) )
        {
        ps.inList = 0;
        }
    else if ( 0 == matchPrefix( tag, 0, "LI", 2 ) )
        {
        // A new item while another is still open starts a new line first; in a table, positionCell
        // records where the marker ends.
        if ( 1 == ps.liOpen )
            {
            newLine( ps, 0 );
            }
        writeListMarker( ps );
        if ( 1 == ps.inTable )
            {
            positionCell( ps );
            }
        ps.liOpen = 1;
        }
    else if ( 0 == matchPrefix( tag, 0, "/LI", 3 ) )
        {
        newLine( ps, 0 );
        ps.liOpen = 0;
        }
    else if ( 0 == matchPrefix( tag, 0, "DL", 2 ) )
        {
        // A DL at depth 0 starts a new line.
        if ( 0 == ps.dlDepth )
            {
            newLine( ps, 0 );
            }
        }
    else if ( 0 == matchPrefix( tag, 0, "/DL", 3 ) )
        {
        // /DL removes one indent level, if there is one, and starts a new line at depth 0 or after
        // an open term.
        if ( 0 < ps.dlDepth )
            {
            ps.margins.left -= 150;
            --ps.dlDepth;
            }
        if ( ( 0 == ps.dlDepth ) || ( 1 == ps.dtOpen ) )
            {
            newLine( ps, 0 );
            }
        ps.dtOpen = 0;
        }
    else if ( 0 == matchPrefix( tag, 0, "DT", 2 ) )
        {
        ps.dtOpen = 1;
        if ( 0 == ps.dlDepth )
            {
            newLine( ps, 0 );
            }
        }
    else if ( 0 == matchPrefix( tag, 0, "DD", 2 ) )
        {
        // DD indents the left margin by 150 pixels, half an inch, and /DD or /DL takes that back.
        // The indent is held to two levels: a third DD adds and removes 150 and leaves dlDepth at
        // 2.
        ps.margins.left += 150;
        if ( 1 < ps.dlDepth )
            {
            ps.margins.left -= 150;
            }
        if ( ( 0 == ps.dlDepth ) || ( 1 == ps.dtOpen ) )
            {
            newLine( ps, 0 );
            }
        if ( 1 < ps.dlDepth )
            {
            --ps.dlDepth;
            }
        ps.dlDepth++;
        }
    else if ( 0 == matchPrefix( tag, 0, "/DD", 3 ) )
        {
        if ( 0 < ps.dlDepth )
            {
            --ps.dlDepth;
            ps.margins.left -= 150;
            }
        }
    else if ( 0 == matchPrefix( tag, 0, "/DT", 3 ) )
        {
        ps.dtOpen = 0;
        }
    else if ( ( 0 == matchPrefix( tag, 0, "B", 1 ) ) && ( 0 == tag[ 1 ] ) )
        {
        ps.bold = 1;
        }
    else if ( ( 0 == matchPrefix( tag, 0, "/B", 2 ) ) && ( 0 == tag[ 2 ] ) )
        {
        ps.bold = 0;
        }
    else if ( ( 0 == matchPrefix( tag, 0, "I", 1 ) ) && ( 0 == tag[ 1 ] ) )
        {
        ps.italic = 1;
        }
    else if ( ( 0 == matchPrefix( tag, 0, "/I", 2 ) ) && ( 0 == tag[ 2 ] ) )
        {
        ps.italic = 0;
        }
    else if ( ( 0 == matchPrefix( tag, 0, "U", 1 ) ) && ( 0 == tag[ 1 ] ) )
        {
        ps.underline = 1;
        }
    else if ( ( 0 == matchPrefix( tag, 0, "/U", 2 ) ) && ( 0 == tag[ 2 ] ) )
        {
        ps.underline = 0;
        }
    else if ( 0 == matchPrefix( tag, 0, "FONT", 4 ) )
        {
        // FONT saves only the size. /FONT resets all other font state to defaults and restores
        // that size, so only one level of nested FONT tags is undone.
        ps.savedFontSize = ps.fontSize;
        parseAttributes( ps, tag, 4 );
        }
    else if ( 0 == matchPrefix( tag, 0, "/FONT", 5 ) )
        {
        resetFontDefaults( ps );
        ps.fontSize = ps.savedFontSize;
        }
    else if ( ( 0 == matchPrefix( tag, 0, "P", 1 ) ) && ( ( 0 == tag[ 1 ] ) || ( 32 == tag[ 1 ] ) ) )
        {
        // P draws the pending text, resets the style, applies its attributes when it has any, then
        // applies the stylesheet rule whose selector matches the tag text, such as a rule for p.
        if ( 0 != ps.text.length )
            {
            flushText( ps );
            clearTextBuffer( ps );
            }
        ps.spanDepth = 0;
        ps.lineHeight = 50;
        resetFontDefaults( ps );
        if ( 32 == tag[ 1 ] )
            {
            parseAttributes( ps, tag, 1 );
            }
        selectFontClass( ps, tag );
        // With a page-break rule a page is counted: when not seeking, reaching the target ends
        // parsing; when seeking, the cursor goes to the top and drawing starts at the target.
        // Without such a rule the paragraph starts on a new line, a line and a half down outside
        // tables.
        if ( 1 == ps.pageBreak )
            {
            ps.pageIndex++;
            if ( 0 == ps.seeking )
                {
                if ( ps.pageIndex >= ps.targetPage )
                    {
                    ps.done = 1;
                    }
                }
            else
                {
                ps.cursor.y = ps.margins.top;
                if ( ps.pageIndex == ps.targetPage )
                    {
                    ps.seeking = 0;
                    }
                }
            }
        else
            {
            if ( 1 == ps.inTable )
                {
                newLine( ps, 0 );
                }
            else
                {
                newLine( ps, 2 );
                }
            }
        }
    else if ( ( 0 == matchPrefix( tag, 0, "/P", 2 ) ) && ( ( 0 == tag[ 2 ] ) || ( 32 == tag[ 2 ] ) ) )
        {
        // /P draws the pending text and, outside tables, leaves a line and a half.
        if ( 0 != ps.text.length )
            {
            flushText( ps );
            clearTextBuffer( ps );
            }
        if ( 0 == ps.inTable )
            {
            newLine( ps, 2 );
            }
        }
    else if ( 0 == matchPrefix( tag, 0, "INPUT", 5 ) )
        {
        // INPUT is read only for its TYPE.
        parseAttributes( ps, tag, 5 );
        }
    else if ( 0 == matchPrefix( tag, 0, "BR", 2 ) )
        {
        // BR draws the pending text and starts a new line at the cell's left edge inside tables,
        // or at the margin outside them.
        if ( 0 != ps.text.length )
            {
            flushText( ps );
            clearTextBuffer( ps );
            }
        newLine( ps, 0 );
        }
    else if ( 0 == matchPrefix( tag, 0, "DIV", 3 ) )
        {
        // DIV applies attributes such as STYLE or ALIGN, and /DIV resets the font state.
        parseAttributes( ps, tag, 3 );
        }
    else if ( 0 == matchPrefix( tag, 0, "/DIV", 4 ) )
        {
        resetFontDefaults( ps );
        }
    else if ( 0 == matchPrefix( tag, 0, "SPAN", 4 ) )
        {
        // spanDepth is counted only outside tables, and P sets it back to 0.
        if ( 0 == ps.inTable )
            {
            ++ps.spanDepth;
            }
        parseAttributes( ps, tag, 4 );
        }
    else if ( 0 == matchPrefix( tag, 0, "/SPAN", 5 ) )
        {
        if ( 0 == ps.inTable )
            {
            --ps.spanDepth;
            }
        }
    else if ( ( 0 == matchPrefix( tag, 0, "PRE", 3 ) ) )
        {
        // PRE keeps spaces and line breaks in parseDocument and layoutText.
        ps.preformatted = 1;
        }
    else if ( 0 == matchPrefix( tag, 0, "/PRE", 4 ) )
        {
        ps.preformatted = 0;
        }
    return( result );
    }

/**
 * The main loop over the window. It dispatches each byte until done is set, a handler returns a
 * negative value, or a 0 byte marks the end of input. '&' starts an entity, '<' a tag or comment,
 * and any other non-whitespace byte a text run for layoutText.
 */
static final int parseDocument( ParseState ps )
    {
    int result = 0;
    int idx = 0;
    byte [] tag = new byte[ 768 ];
    // Stylesheet entries are cleared for each parse, since every layoutDocument call reads the
    // document again from the start.
    resetFontTable( ps );
    while ( ( 0 == ps.done ) && ( 0 <= result ) && ( 0 != ps.buffer[ ps.bufPos ] ) )
        {
        switch( ps.buffer[ ps.bufPos ] )
            {
            case '\t' :
                {
                // Whitespace between elements is skipped, except in preformatted text outside
                // tables, where a tab becomes four spaces and a line break starts a new line.
                if ( ( 1 == ps.preformatted ) && ( 0 == ps.inTable ) )
                    {
                    appendSpaces( ps, 4 );
                    }
                advance( ps );
                break;
                }
            case '\n' :
                {
                if ( ( 1 == ps.preformatted ) && ( 0 == ps.inTable ) )
                    {
                    newLine( ps, 2 );
                    }
                advance( ps );
                break;
                }
            case '\r' :
                {
                advance( ps );
                if ( ( 1 == ps.preformatted ) && ( 0 == ps.inTable ) )
                    {
                    if ( '\n' == ps.buffer[ ps.bufPos ] )
                        {
                        advance( ps );
                        }
                    newLine( ps, 2 );
                    }
                break;
                }
            case ' ' :
                {
                if ( ( 1 == ps.preformatted ) && ( 0 == ps.inTable ) )
                    {
                    appendSpaces( ps, 1 );
                    }
                advance( ps );
                break;
                }
            case '&' :
                {
                // The entity name runs to ';', '<' or a space and is capped at 767 bytes; a ';'
                // that ends it is consumed.
                idx = 0;
                while( ( '<' != ps.buffer[ ps.bufPos ] ) &&
                       ( ';' != ps.buffer[ ps.bufPos ] ) &&
                       ( ' ' != ps.buffer[ ps.bufPos ] ) )
                    {
                    if ( idx < tag.length - 1 )
                        {
                        tag[ idx++ ] = ps.buffer[ ps.bufPos ];
                        }
                    advance( ps );
                    }
                tag[ idx ] = 0;
                appendEntity( ps, tag );
                if( ';' == ps.buffer[ ps.bufPos ] )
                    {
                    advance( ps );
                    }
                break;
                }
            case '<' :
                {
                advance( ps );
                // "<!" starts a comment or declaration, which skipComment passes over; any other
                // tag goes to parseTag.
                if ( '!' == ps.buffer[ ps.bufPos ] )
                    {
                    skipComment( ps );
                    }
                else
                    {
                    // The tag text is collected up to '>', without the brackets and capped at 767
                    // bytes, and bufPos moves past the '>'.
                    idx = 0;
                    while( '>' != ps.buffer[ ps.bufPos ] )
                        {
                        if ( idx < tag.length - 1 )
                            {
                            tag[ idx++ ] = ps.buffer[ ps.bufPos ];
                            }
                        advance( ps );
                        }
                    advance( ps );
                    tag[ idx ] = 0;
                    result = parseTag( ps, tag );
                    }
                break;
                }
            default :
                {
                result = layoutText( ps );
                }
            }
        }
    // text that did not fit on a full page belongs to the next page
    if ( ( 0 != ps.text.length ) && ( ps.cursor.y + ps.lineHeight < ps.margins.bottom ) )
        {
        flushText( ps );
        clearTextBuffer( ps );
        }
    // Parsing ended by done while still seeking, with a target below 99999, means the page does
    // not exist and gives -11; asking for page 5 of a document whose /HTML falls on page 2 gives
    // this. countPages passes 999999, so it never gets this code.
    if ( ( 1 == ps.done ) && ( 1 == ps.seeking ) && ( 99999 > ps.targetPage ) )
        {
        result = -11;
        }
    return( result );
    }

/**
 * Boxed page count from the built-in engine only, at least 1.
 */
public static Integer get_html_pages( SnbdFileio infile, Snowbnd snowLib )
    {
    return new Integer ( countPages( infile, snowLib ) );
    }

/**
 * Lays the whole document out with a target page that is never reached, so no image data is copied
 * and the result is the total page count. A negative layout result falls back to 1.
 */
private static int countPages( SnbdFileio infile, Snowbnd snowLib )
    {
    int result;
    result = 1;

    // 999999 keeps seeking on for the whole parse, and because it is above 99999 it is not
    // reported as a missing page.
    int pages = layoutDocument( 999999, snowLib, infile, null );
    if ( 0 <= pages )
        {
        result = pages;
        if ( 0 == result )
            {
            result = 1;
            }
        }
    return( result );
    }

/**
 * Returns 0 when the length bytes of data at posn equal prefix, and 1 otherwise. A negative posn,
 * fewer than length bytes left in the array, or a 0 byte among them gives 1. The prefix is trimmed
 * first, so length must equal its trimmed length for a match: "TD" with length 2 matches the tag
 * text "TD WIDTH=5". The comparison is case-sensitive.
 */
static final int matchPrefix( byte [] data, int posn, String prefix, int length )
    {
    int result = 1;
    int i = 0;
    if ( posn < 0 )
        {
        return( result );
        }
    while ( ( i < length ) && ( i + posn < data.length ) && ( 0 != data[ i + posn ] ) )
        {
        i++;
        }
    if ( i < length )
        {
        return( result );
        }
    // Only length bytes are compared, so whatever follows the prefix in data is ignored; the bytes
    // are decoded with the platform's default charset.
    String attribute = new String( data, posn, length );
    if( 0 == attribute.compareTo( prefix.trim() ) )
        {
        result = 0;
        }
    return( result );
    }

/**
 * Skips leading spaces, accepts one '-', then reads decimal digits up to the first other byte:
 * "12pt" gives 12, " -3" gives -3, and text with no digits gives 0.
 */
static final int parseInt( byte [] text, int posn )
    {
    int result = 0;
    boolean negative = false;
    int i = posn;
    while ( ' ' == text[ i ] )
        {
        ++i;
        }
    if ( '-' == text[ i ] )
        {
        negative = true;
        i++;
        }
    while ( ( text[ i ] >= '0' ) && ( text[ i ] <= '9' ) )
        {
        result = ( result * 10 ) + ( ( (int)text [ i++ ] & 0x00FF ) - '0' );
        }
    if ( true == negative )
        {
        return( -result );
        }
    return( result );
    }

/**
 * Returns one page's text, or its SVG when textFormat is 102, reporting through pLength[0] and
 * pStatus[0]. With PDF bytes, the library extracts from them using the caller's snowLib, which
 * receives the document-input settings. Without them, SVG is refused with -7 and text comes from
 * the runs the built-in engine draws on that page. Exceptions set the status to -38 and the length
 * to 0.
 */
@Override
public byte [] extractText( Snowbnd snowLib, SnbdFileio fdibInf, int extractPageNumber, int [] pLength,
                           int [] pStatus, int textFormat )
    {
    byte [] stringPtr = null;
    Snowbnd tmpLib = null;
    byte [] pdfBytes = null;
    pStatus[ 0 ] = 0;
    pLength[ 0 ] = 0;
    try
        {
        pdfBytes = convertHtmlToPdf( snowLib, fdibInf );
        if ( null != pdfBytes )
            {
            tmpLib = snowLib;
            tmpLib.IMGLOW_set_document_input( snowLib.getHtmlResolution(),
                    snowLib.getHtmlBitsPerPix(),
                    59, snowLib.getHtmlPageWidth(), snowLib.getHtmlPageHeight() );
            // Format 102 asks for SVG; any other value extracts plain text.
            if ( 102 == textFormat )
                {
                stringPtr = tmpLib.IMG_vector_to_svg( new DataInputStream( new ByteArrayInputStream( pdfBytes ) ), pLength, pStatus, extractPageNumber );
                }
            else
                {
                stringPtr = tmpLib.IMGLOW_extract_text( new DataInputStream( new ByteArrayInputStream( pdfBytes ) ), pLength, pStatus, extractPageNumber );
                }
            }
        else if ( 102 == textFormat )
            {
            pStatus[ 0 ] = -7;
            }
        else
            {
            // the text that the SDK's own layout engine draws on the page
            StringBuilder drawnText = new StringBuilder();
            // A new Snowbnd takes the page header that set_header installs, and a negative layout
            // result is passed on as the status.
            int result = layoutDocument( extractPageNumber, new Snowbnd(), fdibInf, drawnText );
            if ( 0 > result )
                {
                pStatus[ 0 ] = result;
                }
            else
                {
                // getBytes encodes with the platform's default charset, and the length reported is
                // that of the encoded bytes.
                stringPtr = drawnText.toString().getBytes();
                pLength[ 0 ] = stringPtr.length;
                }
            }
        }
    catch( Exception e )
        {
        pStatus[ 0 ] = -38;
        pLength[ 0 ] = 0;
        }
    return( stringPtr );
    }

/**
 * Returns PDF bytes: the whole converted document when whichPage is negative, or the single page
 * IMGLOW_extract_page takes from it. Without a converter fileSize[0] becomes -7, and an exception
 * makes it -38; in both cases null is returned.
 */
@Override
public byte [] extract_pdf_page( Snowbnd snowLib, SnbdFileio infile, int whichPage, int[] fileSize ) {
        byte [] stringPtr = null;
        Snowbnd tmpLib = snowLib;
        byte [] pdfBytes = null;
        fileSize[ 0 ] = 0;
        try
            {
            pdfBytes = convertHtmlToPdf( snowLib, infile );
            if ( null != pdfBytes )
                {
                tmpLib.IMGLOW_set_document_input( snowLib.getHtmlResolution(),
                        snowLib.getHtmlBitsPerPix(),
                        59, snowLib.getHtmlPageWidth(), snowLib.getHtmlPageHeight() );
                // For a negative page the whole PDF is returned and fileSize[0] stays 0.
                if ( 0 > whichPage )
                    {
                    stringPtr = pdfBytes;
                    }
                else
                    {
                    stringPtr = tmpLib.IMGLOW_extract_page( new DataInputStream( new ByteArrayInputStream( pdfBytes ) ), whichPage, fileSize );
                    }
                }
            else
                {
                fileSize[ 0 ] = -7;
                }
            }
        catch( Exception e )
            {
            fileSize[ 0 ] = -38;
            }
        return( stringPtr );
        }
}
