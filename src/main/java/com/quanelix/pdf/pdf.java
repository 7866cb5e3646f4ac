package com.quanelix.pdf;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.DocumentInputInterface;
import Snow.FilterManager;
import Snow.FormatFilter;
import Snow.PDFFlagInterface;
import Snow.RedactionInterface;
import Snow.Rgbquad;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;
import Snow.VectorDisplayInterface;

import com.quanelix.j2common.J2C;
import com.quanelix.licensing.v4.common.Enums;
import com.quanelix.rastermaster.FontPathInterface;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.docext;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * PDF format filter: rendering, text extraction, redaction and page manipulation.
 */
final class pdf extends FormatFilter 
  implements	DocumentInputInterface,PDFFlagInterface,
  				RedactionInterface,VectorDisplayInterface,
  				FontPathInterface {

  // Need the font path in order to find installed TTF fonts
  static String fontPath = null;
  /**
   * Static and shared by every instance. It is copied into each page context when that context is
   * created.
   */
  static int pdfFlags = 0; 
  
  public pdf() {
    super();
  }

    @Override
    public int decompressImage( 
	final int pageno
	, final Snowbnd snowbnd
	, final SnbdFileio fileio
	, final String filename
      ) {
      // In vector mode, only the page header is built here. Drawing is done later by displayVector
      // or printVector.
      if( snowbnd.decomp_vect ) {
	// Vector decompression: only the page header is set up.
        return renderPageToDibSimple(pageno, snowbnd, fileio
	  , snowbnd.pdf_dpi, snowbnd.pdf_bits_per_pixel);
      }//fi
      // Raster decompression at the configured dpi and bits per pixel.
      return probePage(pageno, snowbnd, fileio
	  , snowbnd.pdf_dpi, snowbnd.pdf_bits_per_pixel);
    }//decompressImage
    
  /** 
   * Setting a page size is not supported for PDF pages.
   * @return Always 0.
   */
   @Override
   public int setDocumentPagesize(double width, double height,Snowbnd snowbnd) {
     // No-op.
     return 0;
  }

   @Override
   public int getPages(SnbdFileio fileio, Snowbnd snowbnd, String filename) {
    return getPageCount( fileio);
  }

   @Override
   public int setDocumentInput(int xsize, int ysize, int bpp, Snowbnd snowbnd) {
    return snowbnd.IMGLOW_set_pdf_input( xsize, ysize);
  }

   @Override
   public int redactPage(String input, 
		     String output, 
		     Rectangle2D.Double rectArray[], 
		     int darkness, 
		     int flags, 
		     int page)      
    {
  return new com.quanelix.pdf.Redactor().redactPage(
    input,output,rectArray,darkness,flags,page);
    }

  @Override
  public byte[] redactPage(
    DataInputStream in, 
    Rectangle2D.Double rectArray[], 
    int darkness, 
    int flags, 
    int page,
    int errarr[]) 
  {
    return new com.quanelix.pdf.Redactor().redactPage(in,rectArray,darkness,flags,page,errarr);
  }

   @Override
   public byte[] redactPage(
    DataInputStream in,
    Rectangle2D.Double rectArray[], 
    int darkness, 
    int flags, 
    int page,
    int errarr[], 
    boolean changeFlate) 
  {
    return new com.quanelix.pdf.Redactor().redactPage(in, rectArray,darkness, flags, page, errarr, changeFlate);
  }

  /** 
   * Sets the font path to use for PDF. The path is normalized to forward
   * slashes and a trailing slash.
   * @param newFontPath the path to the folder containing TTF font files.
   */
   @Override
   public int setFontPath(String newFontPath){
    // Storing null clears the path. Otherwise backslashes become slashes and a trailing slash is
    // added, so "C:\fonts" becomes "C:/fonts/". The path is static, so it is shared by every
    // instance.
    pdf.fontPath = newFontPath;
    if (pdf.fontPath == null){ return 0; }
    pdf.fontPath = pdf.fontPath.replace('\\', '/');
    if (!pdf.fontPath.endsWith("/")){ pdf.fontPath += "/"; }
    return 0;
  }

    @Override
    public byte[] extractText(
	Snowbnd snowbnd
	, SnbdFileio f
	, int pageno
	, int size[]
	, int errnum[]
	, int format
      ) {
      return extractTextBytes(snowbnd, f, pageno, snowbnd.pdf_dpi
	, snowbnd.pdf_bits_per_pixel, size, errnum, format);
    }//extractText
    
   @Override
   public boolean hasText(Snowbnd snowbnd, SnbdFileio stream, int pageno) {
    return pageHasText(snowbnd, stream, pageno);
  }

  @Override
  public byte[] extract_pdf_page(
    Snowbnd ignoreme,
    SnbdFileio stream,
    int pageno,
    int errnum[]
  ){
    return extractPageBytes(stream, pageno, errnum);
  }

  @Override
  public byte[] extract_rotated_pdf_page(
    Snowbnd ignoreme,
    final SnbdFileio stream,
    final int pageno,
    final int nrotate, 
    final int errnum[]
  ){
    return extractRotatedPageBytes(stream, Integer.valueOf(pageno), Integer.valueOf( nrotate), errnum);
  }

  @Override
  public int append_pdf_page( 
    Snowbnd ignoreme,
    SnbdFileio destFileio, 
    byte[] sourceData,
    byte[] destData
  )
  {
    return appendPages( destFileio, sourceData, destData);
  }
  
  /**
   * Examines the given page for overlapping images.
   * @return true as soon as one probe reports an overlap.
   */   
    @Override
    public boolean page_get_multiple_image_overlap(
      Snowbnd snowbnd,
      SnbdFileio f, 
      int pageno,
      Rectangle2D.Double[] distarray
    ){
      boolean overlap = false;
      final PdfContext pi[] = new PdfContext[1];
      for( int pk = 0; pk < distarray.length; ++pk ) {
	// Every pass probes with the whole rectangle array. The first positive result returns true.
	overlap = probePageInfo(pageno, snowbnd, f,  
	  128, 0, pi, distarray) == 0 && pi[0].probeResult == 1;
	if( overlap ) {
	  return overlap;
	}//fi
      }//rof
      return overlap;
    }//page_get_multiple_image_overlap
  
  /**
   * @return true if the page should be treated as an image page only.
   */
    @Override
    public boolean page_is_image(
      Snowbnd ignoreme, 
      SnbdFileio f, 
      int pageno) {
      // Negative page indexes are reported as not image-only without parsing.
      if( pageno < 0 ) return false;
      final PdfContext pi[] = new PdfContext[1];
      // Mode 4096 seeds probeResult with -1. Only a result of 1 counts as image-only.
      return probePageInfo(pageno, null, f,  
	  4096, 0, pi, null) == 0 && pi[0].probeResult == 1;
      }//page_is_image
  
  /**
   * @return true if the page is a single JPEG image.
   */
    @Override
    public boolean page_is_jpeg_image(
	Snowbnd ignoreme, 
	SnbdFileio f, 
	int pageno) 
      {
      final PdfContext pi[] = new PdfContext[1];
      return probePageInfo(pageno, null, f,  
	  16384, 0, pi, null) == 0 && pi[0].probeResult == 1;
    } // page_is_jpeg_image

  /** Returns the number of links on the given page. */
    @Override
    public int page_get_link_annot_count(
	Snowbnd ignoreme, 
	final SnbdFileio f, 
	final int pageno) 
      {
      // The count is returned as probeResult. It is negative if probing fails.
      return probePageInfo(pageno, null, f,  
	  512, 0, new PdfContext[1], null);
    }//page_get_link_annot_count
    
  /** Returns the destination of the nth link on the page, or null. */
    @Override
    public byte[] page_get_nth_link_destination(
	Snowbnd ignoreme, 
	final SnbdFileio f, 
	final int pageno, 
	final int n) 
      {
      final PdfContext pi[] = new PdfContext[1];
      if( probePageInfo(pageno, null, f,  
	  1024, n, pi, null) == 0 ) {
	// A non-zero return means no destination was found.
	return pi[0].linkDestination;
      }//fi
      return null;
    }//page_get_nth_link_destination
  
  /** Creates the SNBD_EXTSTREAM that will be required 
   * to use the vector routines.
   */
  SNBD_EXTSTREAM createExtStream() {
    final SNBD_EXTSTREAM extstream = new SNBD_EXTSTREAM();
    // The buffer starts at the initial extraction size. Up to 20 clip ids are kept, and -1 stroke
    // colors mean that no stroke color is set yet.
    extstream.setLength( docext.SNBDDOC_EXTRACT_INIT);
    extstream.setPtr( J2C.newByteArray( extstream.getLength()));
    extstream.setClip_id( J2C.newIntArray( 20));
    extstream.setStroke_red( -1);
    extstream.setStroke_green( -1);
    extstream.setStroke_blue( -1);
    return extstream;
  }//createExtStream
  
  private byte[] extractTextBytes( 
    final Snowbnd snowbnd
    , final SnbdFileio stream
    , final int pageno
    , int dpi
    , final int bpp
    , final int size[]
    , final int errnum[]
    , final int format
  ){
      final SNBD_EXTSTREAM extstream = createExtStream();
      if( null == extstream ){ 
	    errnum[0] =  -1; return null;
      }//fi
      extstream.setFormat( format);
      // SVG output is produced at 1000 dpi.
      if( format == 102){
	  dpi = 1000;
      }//fi
      extstream.setXdpi( dpi);
      extstream.setYdpi( dpi);
      extstream.setPtr( new byte[ docext.SNBDDOC_EXTRACT_INIT]);
      if( null == extstream.getPtr()){
	    errnum[0] = -1; return null;
      }//fi
      extstream.setLength( docext.SNBDDOC_EXTRACT_INIT);

      // We are NOT decompressing the page. We're getting the text.
      final PdfContext pi[] = new PdfContext[1];
      final int err = renderPageToDib(
	pageno | 0x80000000,
	null, 
	stream, 
	dpi, 
	bpp, 
	2, 
	pi, 
	new PdfStreamContents[1], 
	extstream);
      if( 0 > err ){
	errnum[0] = err;
      }//fi
    pi[0].contents = null;
    pi[0] = null;
    final byte[] output = extstream.getPtr();
    // itpos is the number of valid bytes. The returned array may be longer.
    size[0] = extstream.getItpos();
    extstream.setPtr( null); // no need to keep this around.
    extstream.setItpos( 0);
    return output;
  }//extractTextBytes

  /** Resolves whether the page contains text.
   * @param f The Random Access File.
   */
    public static boolean pageHasText(
      final Snowbnd snowbnd
      , final SnbdFileio f
      , final int pageno
    ) {
      final int[] errnum = J2C.newIntArray( 1);
      final PdfContext pi = pdfparse.newPdfPageInfo();
      pdfparse.resetPageInfo(pi);
      pi.input = f;
      pi.extractingText = false;
      pi.pdfFlags = pdfFlags;
      try{
	PDFCommon.processPage( pi, pageno + 1, 
	  errnum, 2048, null, 0);
	// -52 from the text probe triggers a full render in counting mode. A positive result is then
	// taken as text present.
	if( -52 == errnum[0]) {
	  final int err2 = renderPageToDib(
	    0, snowbnd, f, 300, 24, 4, 
	    new PdfContext[1], 
	    new PdfStreamContents[1], 
	    null); 
	  if (err2 > 0){
	    pi.probeResult = 1;
	  }
	  else{
	    pi.probeResult = err2;
	  }
	}//fi
      } catch( final Throwable exc) {
	exc.printStackTrace();
      }
    return pi.probeResult == 1;
  }//pageHasText

  private static int getLinearizedPageCount( SnbdFileio fileio){
      // A linearized file carries its page count (/N) in the
      // dictionary within the first 100 bytes.
      final byte[] sbuf = new byte[100];
      fileio.seek(0,0);
      try {
	if( fileio.readBuffer(sbuf,0,100) < 0 ){
	  return -1;
	}//fi
      } catch(final IOException ioe) { 
	return -1;
      }
      // Index 7 of the header is the minor version digit. A linearization dictionary is only
      // looked for from version 4 on. The scan stays below byte 100, so reads at i1+3 and z1+2
      // stay inside the buffer.
      if( sbuf[7] >= '4' ){
	for( int i1 = 11; i1 < 97; ++i1 ){
	  if( sbuf[i1] == '<' && sbuf[i1 + 1] == '<' && sbuf[i1 + 2] == '/' && sbuf[i1 + 3] == 'L'
	      && !PDFCommon.matchesAt( sbuf, i1 + 2, 100 - i1, "/Linearized") ) {
	    for( int z1 = i1 + 14; z1 < 98; ++z1 ) {
	      if( sbuf[z1] == '/' && sbuf[z1 + 1] == 'N' && sbuf[z1 + 2] == ' ' ) {
		// The value after "/N " is the page count from the linearization dictionary.
		return PDFCommon.parseInt(sbuf, -1, z1 + 2);
	      }//fi
	    }//rof
	  }//fi
	}//rof
      }//fi
      return -1;
  }//getLinearizedPageCount
  
    public static Integer getPageCount( SnbdFileio stream) {
      final int cPages = getLinearizedPageCount( stream);
      // Without a linearization count, the whole document is parsed to count its pages.
      if( cPages < 0){
	  return new Integer( countPagesByScan( stream));
      }//fi
      return cPages;
  }//getPageCount
    
  /** 
   * Sets the flags that are used to control processing of noncontent data. 
   * @param flags Flags to set for the processing of noncontent data.
   */
   @Override
   public int setPdfFlags( int flags) {
    pdf.pdfFlags = flags;
    return 0;
  }
  
  /**
   * Returns the number of pages in the PDF file by scanning the whole document.
   */
  private static final int countPagesByScan(SnbdFileio stream){
    final PdfContext output[] = new PdfContext[1];
    // Mode 4 walks all pages and returns their number.
    final int pageCount = renderPageToDib(0, null, stream, 300, 24, 
	4, output, new PdfStreamContents[1], null );
    output[0].contents = null;
    output[0] = null;
    return pageCount;
  }//countPagesByScan

    public byte[] extractRotatedPageBytes(
      final SnbdFileio f
      , final Integer i
      , final Integer nrotate, 
      final int errnum[]
    ) {
      return extractPageBytes(f, i.intValue(), nrotate.intValue(), errnum);
    }//extractRotatedPageBytes

  private final byte[] extractPageBytes(final SnbdFileio f, final int pageno, final int errnum[]) {
      return extractPageBytes(f, pageno, 0, errnum);
  }

  /** Extracts one page; rotate (degrees) is added to the page's rotation in the output. */
  private final byte[] extractPageBytes(final SnbdFileio f, final int pageno, final int rotate, final int errnum[]) {
      final int err[] = new int[1];
      new PdfContext();
      final PdfContext pi = pdfparse.newPdfPageInfo();
      pdfparse.resetPageInfo(pi);
      pi.input = f;
      pi.extractingText = false;
      final int mode = 32;
      pi.pdfFlags = pdfFlags;
      try{
	// Page numbers are 1-based for the parser, so pageno+1 is passed.
	final PdfStreamContents stream_contents = pdfparse.loadStreamContents(
	  pi, 
	  pageno + 1, 
	  err, mode, 
	  null);
	if( stream_contents != null && err[0] == 0){
	  pi.rotation = ((pi.rotation + rotate) % 360 + 360) % 360;
	  return writePDF.extractContent( pi, stream_contents, err);
	}//fi
      }catch( final Throwable t){
	  t.printStackTrace();
	  // A thrown error is reported in errnum[1]. Parse errors go to errnum[0], where -97 maps to
	  // -59 and any other negative code maps to -48.
	  errnum[1] = -38;
      }//yrt
      if( err[0] < 0){
	if( err[0] == -97){
          errnum[0] = -59;
        }else{
          errnum[0] = -48;
        }//fi
      }//fi
    return null;
  } // extractPageBytes

    @Override
    public byte[] append_pdf_page(final byte[] srcpage, final byte[] destdoc){
      return appendPdfBytes( srcpage, destdoc, new int[1]);
  } // append_pdf_page
  
  /**
   * Appends the source document to the destination document and writes
   * the result to the given file.
   */
    public int appendPages( final SnbdFileio f2, 
      byte[] srcpage, 
      byte[] destdoc)
    {
      final int cblens[] = new int[1];
      final byte[] out = appendPdfBytes( srcpage, destdoc, cblens);
      // cblens[0] is the length of the merged document. Only that many bytes are written, and a
      // value of 0 or less is returned as is.
      if( cblens[0] > 0)
 	return f2.writeFully( out, 0, cblens[0]);
      return cblens[0];
    } // appendPages

    private final byte[] rewritePdf(final byte[] source, final int errnum[]) {
      byte[] out = null;
      final int[] err = J2C.newIntArray( 1);
      final PdfContext pi = pdfparse.newPdfPageInfo();
      pdfparse.resetPageInfo(pi);
      SnbdFileio f = new SnbdFileio();
      f.OS_open( source, source.length, 0);
      pi.input = f;
      pi.extractingText = false;
      pi.pdfFlags = pdfFlags;
      try{
	// Mode 64 parses the whole document so it can be written out again.
	PDFCommon.processPage(pi, 1, err, 64, null, 0);
	if( err[0] < 0){
	  errnum[0] = err[0];
	}else{
	  out = writePDF.rewritePdf(pi);
	}//fi
      }catch( final Throwable t){
	  t.printStackTrace();
	  errnum[0] = -38;
      }
      pdfparse.freePageInfo(pi);
      J2C.pdfFree( err);
    return out;
    }//rewritePdf
    
    private final byte[] appendPdfBytes(
	      final byte[] srcPageImagein
	      , final byte[] destDocImagein
	      , final int errarr[]
	) 
    {
      final int rewriteErr[] = new int[1];
      // A source of 100 bytes or fewer is treated as nothing to append. The destination is
      // returned unchanged, and its length goes in errarr[0].
      if( srcPageImagein != null && srcPageImagein.length > 100) {
	if( destDocImagein == null){
	  errarr[0] = -11;
	  return null;
	}//fi
	final byte[] nextPage = rewritePdf( srcPageImagein, rewriteErr);
	final byte[] intermediatePdf = rewritePdf( destDocImagein, rewriteErr);
	if( nextPage == null || intermediatePdf == null){
	  errarr[0] = rewriteErr[0];
	  return null;
	}//fi
	final PdfContext srcInfo = pdfparse.newPdfPageInfo();
	pdfparse.resetPageInfo(srcInfo);
	final SnbdFileio srcFileio = new SnbdFileio();
	srcFileio.OS_open( nextPage, nextPage.length, 0);
	srcInfo.input = srcFileio;
	srcInfo.extractingText = false;
	srcInfo.pdfFlags = pdfFlags;
	final PdfContext destInfo = pdfparse.newPdfPageInfo();
	pdfparse.resetPageInfo(destInfo);
	final SnbdFileio destFileio = new SnbdFileio();
	destFileio.OS_open( intermediatePdf, 0, 0);
	destInfo.input = destFileio;
	destInfo.extractingText = false;
	destInfo.pdfFlags = pdfFlags;
	byte[] aa = null;
	try{  
	  aa = writePDF.writeUpdatedPdf( srcInfo, destInfo, errarr);
	  // A positive errarr[0] is the merged length. The buffer is trimmed to that length.
	  if( errarr[0] > 0 ){
	    final byte[] trimmed = new byte[ errarr[0]];
	    System.arraycopy( aa, 0, trimmed, 0, errarr[0]);
	    srcFileio.OS_close();
	    destFileio.OS_close();
	    pdfparse.freePageInfo( destInfo);
	    pdfparse.freePageInfo( srcInfo);
	    return trimmed;
	  }//fi
	}catch( final Throwable t){
	  t.printStackTrace();
	}//yrt
	srcFileio.OS_close();
	destFileio.OS_close();
	pdfparse.freePageInfo( destInfo);
	pdfparse.freePageInfo( srcInfo);
	return aa;
      }//fi
      errarr[0] = destDocImagein.length;
      return destDocImagein;
    }//appendPdfBytes
    
  /**
   * Deletes a single PDF page by extracting all other pages and appending
   * them together.
   * @return The document without the page, or null on failure or when
   * the page is out of range.
   */
    @Override
    public byte[] delete_pdf_page(
      Snowbnd ignoreme, 
      SnbdFileio f, 
      Integer N, 
      int errnums[]) {
      return deletePdfPage( f, N.intValue(), errnums);
  } // delete_pdf_page
  
  private final byte[] deletePdfPage(
    final SnbdFileio f
    , final int deleteCandidate
    , final int errarr[])
  {
    // Negative or out-of-range indexes return null without setting an error. A document of 0 or 1
    // pages sets -97, because deleting its only page would leave nothing.
    if( deleteCandidate < 0) {
      return null;
    }//fi
    int startpage = 0;
    byte[] out = null;
    final int pageCount = getPageCount( f);
    int endpage = pageCount;
    if( deleteCandidate >= pageCount){
      return out;
    }//fi
    
    switch( pageCount){
      case 0:
      case 1:
	errarr[0] = -97;
	return out;
      default:
	// Deleting the first or last page only narrows the range. Any other index is done in two loops
	// that skip the target.
	if( deleteCandidate == 0){
	  startpage = 1;
	}else if( deleteCandidate == ( pageCount - 1)){
	  endpage = pageCount - 1;
	}//fi
	if( startpage == 0 && endpage == pageCount ){
	  // Pages before the target.
	  for( int cb = 0; cb < deleteCandidate; cb++ ){
	    errarr[0] = 0;
	    if( cb == startpage){
	      out = extractPageBytes( f, cb, errarr);
	    }else{
	      byte[] extracted = extractPageBytes( f, cb, errarr);
	      // A page is appended only if it extracted cleanly and the document so far is non-null. A
	      // failed page is left out.
	      if( 0 == errarr[0] && out!=null) {
	        out = appendPdfBytes( out, extracted, errarr);
	      }//fi
	    }//fi
	  }//rof
	  // Skip target page.
	  for( int cb = deleteCandidate + 1; cb < endpage; cb++ ){
	      errarr[0] = 0;
	    if( cb == startpage)
	      out = extractPageBytes( f, cb, errarr);
	    byte[] extracted = extractPageBytes( f, cb, errarr);
	    if( 0 == errarr[0] && out!=null) {
	      out = appendPdfBytes( out, extracted, errarr);
	    }//fi
	  }//rof
	}else{
	  // The target is the first or the last page.
	  for( int cb = startpage; cb < endpage; cb++ ){
	      errarr[0] = 0;
	    if( cb == startpage){
	      out = extractPageBytes( f, cb, errarr);
	    }else{
	      byte[] extracted = extractPageBytes( f, cb, errarr);
	      if( 0 == errarr[0] && out!=null) {
	        out = appendPdfBytes( out, extracted, errarr);
	      }//fi
	    }//fi
	  }//rof
	}//fi
	return out;
    }//hctiws
  }//deletePdfPage
  
  private static final int probePage(
    final int pageno
    , final Snowbnd snowbnd
    , final SnbdFileio stream
    , final int dpi
    , final int bpp
  )
  {
      final PdfContext output[] = new PdfContext[1];
      final int result = renderPageToDib(
	      pageno, snowbnd, stream, dpi, bpp
	      , 1, output, new PdfStreamContents[1], null );
      output[0].contents = null;
      output[0] = null;
      return result;
  }//probePage

  /**
   * Runs an analysis pass over the page.
   * @param requestedMode The kind of analysis (128, 512, 1024, 4096, ...).
   * @param linkIndex For 1024, the index of the link whose destination is wanted.
   * @param pageInfo Page info that will be filled in.
   * @return status code.
   */
  static final int probePageInfo(
    final int nPage
      , final Snowbnd snowbnd
      , final SnbdFileio stream
      , final int requestedMode
      , final int linkIndex 
      , final PdfContext pageInfo[]
      , final Rectangle2D.Double[] rects )
  {
      final int[] status = J2C.newIntArray(1);
      int pageIndex = nPage;
      int mode = requestedMode;
      // Seeking with whence 1 and offset 0 leaves the position unchanged.
      stream.seek( 0, 1);
    try{
      pageInfo[0] = pdfparse.newPdfPageInfo();
      pdfparse.resetPageInfo(pageInfo[0]);
      if( mode == 1024){
	// For mode 1024, probeResult carries the link index in. The parser writes the result back into
	// it.
	pageInfo[0].probeResult = linkIndex;
      }//fi
      if( mode == 4096 ){
       	pageInfo[0].probeResult = -1;
      }//fi
      pageInfo[0].input = stream;
      pageInfo[0].extractingText = false;
      pageInfo[0].pdfFlags = pdfFlags;
      if( 4 == mode) {
	// This mode value makes the parse walk every page.
	pageIndex = 999999;
      }//fi
      if( null != snowbnd && snowbnd.getGet_info() == 1) {
	  mode = 256;
      }//fi
      
      PDFCommon.processPage( pageInfo[0], 
	pageIndex + 1, status, mode, rects, rects == null ? 0 : rects.length);
      J2C.pdfFree( status);
      
      switch( mode){
      case 128:
	return 0;
      case 512:
	return pageInfo[0].probeResult;
      case 1024:
	// An empty link destination is reported as -12.
	if( pageInfo[0].linkDestination.length > 0){
	  return 0;
	}//fi
	return -12;
      case 4096:
	return 0;
      default:
	return 0;
      }//hctiws
    }catch( Throwable t){
	  t.printStackTrace();
	  return -38;
    }
  } // probePageInfo
  
  /**
   * The page's form-field pass, after its content: the appearances of the AcroForm fields shown on
   * the page (PdfForms) are built into pi.graphicObjects and run on the page's state.
   */
  static final int renderFormFields( final GraphicsState back, final PdfContext pi, final GraphicsState[] states){
    try{
      pi.graphicIndex = 0;
      PdfForms.loadAnnotations( pi, null);
      PdfForms.processAcroFormFields( pi, 1, null, 0, null);
    }catch( final IOException | RuntimeException e){
      // a field that cannot be read leaves the page as its content drew it
      return -38;
    }//yrt
    if( pi.graphicIndex == 0){
      return 0;
    }//fi
    return FontFactory.prepareAndExecute( back, pi.graphicObjects, pi.graphicIndex, states, true);
  }

  static final int renderPageToDib( 
    final int pageno
    , final Snowbnd snowbnd
    , final SnbdFileio stream
    , final int dpi
    , final int bpp
    , final int requestedMode
    , final PdfContext pageInfo[]
    , final PdfStreamContents[] streamContents
    , final SNBD_EXTSTREAM extstream
    ) 
  {
      int headerResult = 0;
      boolean alignWidth = false;
      int pageIndex;
      int startPos;

      // The top bit of pageno selects how the page is found. If it is set, the low 16 bits are the
      // page index and parsing starts at the stream's current position. If it is clear, the value
      // is a byte offset to seek to, and page index 0 is read from there.
      if( 0 != (pageno & 0x80000000)){
	// Only the low 16 bits are kept, so page indexes above 65535 wrap.
	pageIndex = pageno & 0xFFFF;
	startPos = stream.seek( 0, 1);
      }else{
	startPos = pageno & 0x7fffffff;
	pageIndex = 0;
      }//fi
      stream.seek( startPos, 0);

      int status[] = new int[1];
      boolean copyPixels = true;
      Dib dib = null;
      GraphicsState back = null;
    try{
      pageInfo[0] = pdfparse.newPdfPageInfo();
      pdfparse.resetPageInfo(pageInfo[0]);
      pageInfo[0].input = stream;
      pageInfo[0].extractingText = requestedMode == 2;
      pageInfo[0].pdfFlags = pdf.pdfFlags;
      int mode = requestedMode;
      
      // Mode bit 4 asks for page 999999, which no document reaches, so the parser walks every
      // page. The page count then comes back in status[0] (see the early return below).
      if( (mode & 4) == 4){
	pageIndex = 999999;
      }//fi
      
      // get_info requested: only the header is needed.
      if( null != snowbnd && snowbnd.getGet_info() == 1) {
	// Mode 256 stops after the DIB header is set; no rendering state is built.
	mode = 256;
      }//fi
      
      streamContents[0] = pdfparse.loadStreamContents(
	pageInfo[0], pageIndex + 1, status, mode, extstream);
      // -50 means the page is one embedded image. The media box is then derived from the image's
      // pixel size. For example, 2550 px at 300 dpi gives 2550*72/300 = 612 points, using integer
      // division.
      if( status[0] == -50) {
	// The page is a single embedded image.
	final Snowbnd embeddedImage = (Snowbnd) pageInfo[0].embeddedImage;
	final int gwidth = embeddedImage.getWidth();
	final int gheight = embeddedImage.getHeight();
	pageInfo[0].mediaBox.width = gwidth * 72 / dpi;
	pageInfo[0].mediaBox.height = gheight * 72 / dpi;
	// A zero crop box makes the sizing below fall back to the media box.
	pageInfo[0].cropBox.width = 0.0D;
	pageInfo[0].cropBox.height = 0.0D;
	status[0] = 0;
      } else if( status[0] == -52 ) {
	// XFA form: try to flatten it first.
	byte[] flattenedData = null;
	try{
	  flattenedData = FilterManager.getPdfPageManipulator().flattenXFA( stream, status);
	}catch( final Exception exc){
	  status[0] = -38;
	}//yrt
	  // -52 after flattening is still accepted, as long as flattened bytes came back. The page
	  // info is rebuilt from scratch over the flattened data.
	  if( null != flattenedData&&(0==status[0]||-52==status[0])){
	      pageInfo[0] = null;
	      pageInfo[0] = pdfparse.newPdfPageInfo();
	      pdfparse.resetPageInfo( pageInfo[0]);
	      status[0] = 0;
	      SnbdFileio fileio = new SnbdFileio();
	      fileio.OS_open( flattenedData, 0, 0);
	      pageInfo[0].input = fileio;
	      streamContents[0] = pdfparse.loadStreamContents(
		pageInfo[0], pageIndex + 1
		, status
		, mode
		, extstream );
	    } else { 
	      // -62 from the flattener adds 8192 to the mode before the original stream is parsed
	      // again.
	      if( -62 == status[0]) {
		mode += 8192;
	      }//fi
	      if( (mode & 4) == 4){
	          streamContents[0] = pdfparse.loadStreamContents(
		    pageInfo[0], 999999, status, mode, extstream);
	      }else{
		streamContents[0] = pdfparse.loadStreamContents(
		  pageInfo[0], pageIndex + 1, status, mode, extstream );
	      }//fi
	      // If the retry still reports -52, it is turned into -62 for the caller.
	      if( -52 == status[0]) {
		  status[0] = -62;
	      }//fi
	    }//fi
      }else if( status[0] < 0 ){
	// -53 is reported to the caller as -61, and no xref rebuild is tried.
	if( status[0] == -53 ){
	  status[0] = -61;
	  return status[0];
	}//fi
	// For any other negative code except -44, the xref is rebuilt once and the page is loaded
	// again. If the rebuild fails, the original code is returned.
	if( status[0] == -44 || !PDFCommon.rebuildXref( pageInfo[0] ) ) return status[0];
	streamContents[0] = pdfparse.loadStreamContents( pageInfo[0], pageIndex + 1, status, mode, extstream);
      }//fi
      if( status[0] < 0 || pageInfo[0] == null ) return status[0];
      // In counting mode, status[0] holds the result, so nothing is rendered.
      if( (mode & 4) == 4){
	return status[0];
      }//fi
      if( pageInfo[0].mediaBox.width <= 0.0D || pageInfo[0].mediaBox.height <= 0.0D ){
	pdfparse.freePageInfo( pageInfo[0]);
	return -3;
      }//fi
      
      dib = new Dib();
      // Palettes of 8 bits or fewer get 1<<bpp entries. 1-bit pages are index 0 black and index 1
      // white, where -1 as a byte is 255. Other depths get a linear gray ramp.
      if( bpp <= 8 ){
	dib.pRgb = new Rgbquad[ 1 << bpp];
	for( int z1 = 0; z1 < 1 << bpp; ++z1 ){
	  dib.pRgb[z1] = new Rgbquad();
	}//rof
	if( bpp == 1 ){
	  dib.pRgb[0].rgbRed = 0;
	  dib.pRgb[0].rgbGreen = 0;
	  dib.pRgb[0].rgbBlue =  0;
	  dib.pRgb[0].rgbReserved = 0;
	  dib.pRgb[1].rgbRed = -1;
	  dib.pRgb[1].rgbGreen = -1;
	  dib.pRgb[1].rgbBlue = -1;
	  dib.pRgb[1].rgbReserved = 0;
	}else{
          for( int i = 0; i < 1 << bpp; i++ )
          {
              dib.pRgb[i].rgbRed = (byte)i;
              dib.pRgb[i].rgbGreen = (byte)i;
              dib.pRgb[i].rgbBlue = (byte)i;
          }
	}//fi
      }//fi
      dib.header = new Dib_Head();
      if( dib.header == null ){
	return -1;
      }//fi
      dib.header.biSize = 40;
      
      // Size the bitmap from the crop box if there is one, else from the
      // media box; rotated pages swap width and height.
      if( pageInfo[0].cropBox.width != 0.0D && pageInfo[0].cropBox.height != 0.0D ){
	if( pageInfo[0].rotation != 0 && pageInfo[0].rotation != 180 && pageInfo[0].rotation != -180){
	  dib.header.biHeight = (int) ( (pageInfo[0].cropBox.width - pageInfo[0].cropBox.x) * dpi ) / 72;
	  dib.header.biWidth =  (int) ( (pageInfo[0].cropBox.height - pageInfo[0].cropBox.y) * dpi )/ 72;
	  // The crop origin is moved to the opposite edge of the media box so that rotated content
	  // lines up with the bitmap.
	  if( pageInfo[0].rotation == 90){
	    pageInfo[0].cropBox.x = pageInfo[0].mediaBox.width - pageInfo[0].cropBox.width;
	  }else{
	    pageInfo[0].cropBox.y = pageInfo[0].mediaBox.height - pageInfo[0].cropBox.height;
	  }//fi
	} else {
	  dib.header.biWidth = (int) ( (pageInfo[0].cropBox.width - pageInfo[0].cropBox.x) * dpi ) / 72;
	  dib.header.biHeight = (int) ((pageInfo[0].cropBox.height - pageInfo[0].cropBox.y) * dpi ) / 72;
	  if( pageInfo[0].rotation == 180){
	    pageInfo[0].cropBox.y = pageInfo[0].mediaBox.height - pageInfo[0].cropBox.height;
	    pageInfo[0].cropBox.x = pageInfo[0].mediaBox.width - pageInfo[0].cropBox.width;
	  }//fi
        }//fi
      }else if( pageInfo[0].rotation != 0 && pageInfo[0].rotation != 180 && pageInfo[0].rotation != -180){
	dib.header.biWidth = (int) ( (pageInfo[0].mediaBox.height) * dpi ) / 72;
	dib.header.biHeight = (int) ( (pageInfo[0].mediaBox.width) * dpi ) / 72;
      }else{
	dib.header.biWidth = (int) ( (pageInfo[0].mediaBox.width) * dpi ) / 72;
	dib.header.biHeight = (int) ((pageInfo[0].mediaBox.height) * dpi ) / 72;
      }//fi
      // Sizes that are non-positive or above one million pixels fall back to a 612x792 point page
      // at the requested dpi.
      if( dib.header.biWidth <= 0 || dib.header.biWidth > 1000000 ){
	pageInfo[0].cropBox.width = 612d;
	dib.header.biWidth = 612 * dpi / 72;
      }//fi
      if( dib.header.biHeight <= 0 || dib.header.biHeight > 1000000 ) {
	pageInfo[0].cropBox.height = 792d;
	dib.header.biHeight = 792 * dpi / 72;
      }//fi
      // get_info path: only the header is filled in and passed to Snowbnd. The Snowbnd object must
      // be non-null here.
      if( mode == 256 ) {
	dib.header.biPlanes = 1;
	dib.header.biBitCount = (short) bpp;
	dib.header.biCompression = 0;
	dib.header.biXPelsPerMeter = dpi;
	dib.header.biYPelsPerMeter = dpi;
	dib.header.biClrUsed = 0;
	dib.header.biClrImportant = 0;
	return snowbnd.set_header( dib);
      }//fi
      back = FontFactory.createImageState(
	    dib.header
	    , bpp
	    , pageInfo[0]
	    , dpi
	    , extstream
	    , null // graphics
	    , 0, 0
	    , false, alignWidth);
      // outputFlags carries the mode into the render state. 2 means text extraction and 8 means
      // redaction.
      back.outputFlags = mode;

      // In redaction mode, glyph rectangles and stream references are captured before rendering so
      // the redactor can overwrite them later.
      if(back.outputFlags == 8)
      {
        // Get the character rects for redactions
        back.glyphBounds = Redactor.parseRectsFromStream(back.extStream);
        
        // Write out the existing streams at this point to be
        // nulled later when the redactions are written.
        Redactor.writeStreamRefs(pageInfo[0], streamContents[0], back); 
      }
      
      dib.header.biPlanes = 1;
      dib.header.biBitCount = (short) bpp;
      dib.header.biCompression = 0;
      dib.header.biXPelsPerMeter = dpi;
      dib.header.biYPelsPerMeter = dpi;
      dib.header.biClrUsed = 0;
      dib.header.biClrImportant = 0;
      // The image size is the padded row length times the height, so it has to be computed after
      // the final width and bit count are set.
      dib.header.biSizeImage = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount) * dib.header.biHeight;
      if( snowbnd != null){
	headerResult = -1;
	if( headerResult == -1){
	  // 24-bit pages first try to share the render scratch buffer with Snowbnd. In that case copyPixels
	  // is false, and the pixels are only flipped at the end instead of copied. If sharing fails,
	  // a plain header is set and the pixels are copied.
	  if(bpp == 24){
	    copyPixels = false;
	    headerResult = snowbnd.set_header( dib, back.imageData);
	    if( headerResult <0 ) {
	      headerResult = snowbnd.set_header( dib);
	      copyPixels = true;
	    }//fi
	  }else{
	    headerResult = snowbnd.set_header( dib);
	  }//fi
	}else{
	  alignWidth = true;
	}//fi
	// When Snowbnd refuses the header, the page is resized at 75% of the dpi and the render state
	// is rebuilt. For example, 300 dpi becomes 225, and a 612-point width becomes 1912 px.
	if( headerResult == -1 ){
	  // Retry at three quarters of the resolution.
	  final int dpi2 = (int) (dpi * 0.75);
	  if( pageInfo[0].cropBox.width != 0.0D && pageInfo[0].cropBox.height != 0.0D ){
	    if( pageInfo[0].rotation != 0 && pageInfo[0].rotation != 180){
	      dib.header.biHeight = (int) ( (pageInfo[0].cropBox.width
		  - pageInfo[0].cropBox.x) * dpi2 ) / 72;
	      dib.header.biWidth = (int) ((pageInfo[0].cropBox.height
		  - pageInfo[0].cropBox.y) * dpi2 ) / 72;
	      pageInfo[0].cropBox.x = pageInfo[0].mediaBox.width - pageInfo[0].cropBox.width;
	    }else{ 
	      dib.header.biWidth = (int) ( (pageInfo[0].cropBox.width
		  - pageInfo[0].cropBox.x) * dpi2 ) / 72;
	      dib.header.biHeight = (int) ((pageInfo[0].cropBox.height
		  - pageInfo[0].cropBox.y) * dpi2 ) / 72;
	    }//fi
	  }else if( pageInfo[0].rotation != 0 && pageInfo[0].rotation != 180){
	    dib.header.biWidth = (int) ( pageInfo[0].mediaBox.height
		* dpi2 ) / 72;
	    dib.header.biHeight = (int) ( pageInfo[0].mediaBox.width
		* dpi2 ) / 72;
	  }else{
	    dib.header.biWidth = (int) ( pageInfo[0].mediaBox.width
		* dpi2 ) / 72;
	    dib.header.biHeight = (int) ( pageInfo[0].mediaBox.height
		* dpi2) / 72;
	  }//fi
	  back = FontFactory.createImageState(
	    dib.header
	    , bpp
	    , pageInfo[0]
	    , dpi2
	    , extstream
	    , null // graphics
	    , 0, 0
	    , false, alignWidth);
	  headerResult = snowbnd.set_header( dib);
	}//fi
      }//fi
     
      if( headerResult < 0 ){
	  return headerResult;
      }//fi
    }catch( Throwable t){
	  t.printStackTrace();
	  return -38;
    }//yrt
      if( back == null){
	return -1;
      }//fi
      // Text extraction needs the page size in points. With no crop box it is derived back from
      // the bitmap size. Embedded-image pages use 300 dpi for this.
      if( back.outputFlags == 2){
	float pageWidth;
	float pageHeight;
	if( pageInfo[0].rotation != 0 && pageInfo[0].rotation != 180){
	  pageHeight = (float) (pageInfo[0].cropBox.width - pageInfo[0].cropBox.x);
	  pageWidth = (float) (pageInfo[0].cropBox.height - pageInfo[0].cropBox.y);
	}else{
	  pageWidth = (float) (pageInfo[0].cropBox.width - pageInfo[0].cropBox.x);
	  pageHeight = (float) (pageInfo[0].cropBox.height - pageInfo[0].cropBox.y);
	}//fi
	if( pageWidth == 0.0F && pageHeight == 0.0F){
	  if( pageInfo[0].embeddedImage == null){
	    pageWidth = dib.header.biWidth * 72 / dpi;
	    pageHeight = dib.header.biHeight * 72 / dpi;
	  }else{
	    pageWidth = dib.header.biWidth * 72 / 300;
	    pageHeight = dib.header.biHeight * 72 / 300;
	  }//fi
	}//fi
	docext.snbd_start_page( extstream, pageIndex, pageWidth, pageHeight, dpi, Enums.Format.pdf);
      }//fi
      // Slot 0 of the graphics state stack is seeded from the page. The 20 slots are cleared after
      // rendering.
      final GraphicsState[] states = FontFactory.newStateArray( FontFactory.stateStackSize);
      states[0] = FontFactory.createState( pageInfo[0]);
      if( pageInfo[0].embeddedImage == null){
	FontFactory.renderContents( back, pageInfo[0].contents, pageInfo[0].resources, states, true);
	renderFormFields( back, pageInfo[0], states);
      }else if( back.extStream != null && back.extStream.getFormat() == 102){
	final PdfImage svgPage = new PdfImage();
	svgPage.width = dib.header.biWidth;
	svgPage.height = dib.header.biHeight;
	back.extStream.setXdpi( 300);
	back.extStream.setYdpi( 300);
	back.extStream.setOpacity_fill( 1.0);
	pdf_svg.drawImage( back, svgPage, (Snowbnd) pageInfo[0].embeddedImage, 0, 0, dib.header.biWidth, dib.header.biHeight);
      }else{
	FontFactory.paintImageObject( (Snowbnd) pageInfo[0].embeddedImage, back.graphics, 0, 0, dib.header.biWidth, dib.header.biHeight);
      }//fi
      // Pending drawing must be flushed before the page is closed or copied out.
      if( back.pathState != 0){
	FontFactory.paintPath( back, 2, 0);
      }//fi
      if( back.image == null && back.outputFlags == 2){
	if( back.pathState == 1){
	  FontFactory.endPath( back);
	}//fi
	docext.snbd_end_page( extstream);
      }//fi
      pdfparse.freePageInfo( pageInfo[0]);
      // The order here matters. The page info is freed first, and then the pixels are handed to
      // Snowbnd.
      if( snowbnd != null && copyPixels){
	FontFactory.writeRaster( snowbnd, dib, back, alignWidth);
      }else if( snowbnd != null){
	snowbnd.IMG_flip_bitmapy();
      }//fi
      FontFactory.releaseState( back);
      for( int i = 0; i < 20; i++){
	states[i] = null;
      }//rof
      return 0;
  } // renderPageToDib
    
  private static final int renderPageToDibSimple(
    final int pageno
    , Snowbnd snowbnd
    , final SnbdFileio stream
    , final int dpi
    , final int bpp
  )
  {
      int pageIndex;
      int startPos;

      // This uses the same page and offset encoding as renderPageToDib.
      if( 0 != (pageno & 0x80000000)){
	pageIndex = pageno & 0xFFFF;
	startPos = stream.seek( 0, 1);
      }else{
	startPos = pageno & 0x7fffffff;
	pageIndex = 0;
      }//fi
      stream.seek( startPos, 0);

      int status[] = new int[1];
      PdfContext pi;
    try{
      pi = pdfparse.newPdfPageInfo();
      pdfparse.resetPageInfo(pi);
      pi.input = stream;
      // Mode 1 loads only what the header needs. Any non-zero code triggers one xref rebuild and
      // one retry.
      pdfparse.loadStreamContents( pi, pageIndex + 1, status, 1, null);
      if( status[0] != 0 ){
	if( !PDFCommon.rebuildXref( pi ) ) return status[0];
	pdfparse.loadStreamContents( pi, pageIndex + 1, status, 1, null);
      }//fi
      
      if( status[0] < 0 || pi == null ) return status[0];
      if( pi.mediaBox.width <= 0.0D || pi.mediaBox.height <= 0.0D ){
	pdfparse.freePageInfo( pi);
	return -3;
      }//fi
      
      Dib dib = new Dib();
      if( bpp == 1 ){
	dib.pRgb = new Rgbquad[ 2];
	if( null == dib.pRgb) return -1;
	dib.pRgb[0] = new Rgbquad();
	dib.pRgb[1] = new Rgbquad();
	  dib.pRgb[0].rgbRed = 0;
	  dib.pRgb[0].rgbGreen = 0;
	  dib.pRgb[0].rgbBlue =  0;
	  dib.pRgb[0].rgbReserved = 0;
	  dib.pRgb[1].rgbRed = -1;
	  dib.pRgb[1].rgbGreen = -1;
	  dib.pRgb[1].rgbBlue = -1;
	  dib.pRgb[1].rgbReserved = 0;
      }//fi
      dib.header = new Dib_Head();
      if( dib.header == null ){
	return -1;
      }//fi
      dib.header.biSize = 40;
      // Here the size stays in points, with no dpi scaling, because the page is drawn as vectors
      // later. Out-of-range values fall back to 612x792.
      dib.header.biWidth = (int) ( pi.cropBox.width - pi.cropBox.x );
      dib.header.biHeight = (int) (  pi.cropBox.height - pi.cropBox.y );
      if( dib.header.biWidth <= 0 || dib.header.biWidth > 1000000 ){
	pi.cropBox.width = 612d;
	dib.header.biWidth = 612;
      }//fi
      if( dib.header.biHeight <= 0 || dib.header.biHeight > 1000000 ) {
	pi.cropBox.height = 792d;
	dib.header.biHeight = 792;
      }//fi
      dib.header.biPlanes = 1;
      dib.header.biBitCount = (short) bpp;
      dib.header.biCompression = 0;
      dib.header.biXPelsPerMeter = dpi;
      dib.header.biYPelsPerMeter = dpi;
      dib.header.biClrUsed = 0;
      dib.header.biClrImportant = 0;
      dib.header.biSizeImage = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount) * dib.header.biHeight;
      // The page info goes to Snowbnd with the header and is later read back by displayVector and
      // printVector.
      final int set_header = snowbnd.set_header( dib, pi);
      if( set_header < 0 ){
	return set_header;
      }//fi
    }catch( Throwable t){
	  t.printStackTrace();
	  return -38;
    }
    // Release the parse state; the page info itself stays with Snowbnd, and so does the open file,
    // from which displayVector and printVector load the page's resources.
    pi.inputPosition = 0;
    pi.readBuffer = null;
    pi.xrefTable = null;
    pi.objectCache = null;
    pi.currentObject = null;
    pi.currentObjectLength = 0;
    pi.pageList = null;
    pi.pageListCount = 0;
    pi.objectCount = 0;
    pi.objectList = null;
    pi.streamCount = 0;
    pi.streamList = null;
    pi.fontCount = 0;
    pi.fontList = null;
    pi.imageList = null;
    pi.patternList = null;
    pi.extractingText = false;
    pi.colorSpaceList = null;
    pi.extGStateList = null;
    pi.resourceCount = 0;
      return 0;
    } // renderPageToDibSimple
    
    /**
     * Renders the current display page of the given Snowbnd into the
     * graphics context, using its rotation, crop and display fields.
     */
    @Override
    public int displayVector(
      final Snowbnd snowbnd
      , final Graphics gfx
      , final int dpi
      , final int bpp
    ){
      final Dib dib = new Dib();
      final PdfContext pi = (PdfContext) snowbnd.getDis_pPage();
      
      final double savedCropX = pi.cropBox.x;
      final double savedCropY = pi.cropBox.y;
      final double savedCropWidth = pi.cropBox.width;
      final double savedCropHeight = pi.cropBox.height;
      final int savedRotation = pi.rotation;
      // The page info is shared with Snowbnd. Its rotation and crop box are changed only for this
      // render and are restored before returning. Rotation is reduced by 360 once, so 450 becomes
      // 90.
      pi.rotation = snowbnd.dis_rotate;
      if( pi.rotation>=360) {
    	  pi.rotation-=360;
      }//fi
      final int displayX = snowbnd.dis_xs;
      final int displayY= snowbnd.dis_ys;
      final int canx = snowbnd.dis_xsize;
      final int cany = snowbnd.dis_ysize;
      
      dib.header = new Dib_Head();
      if( dib.header == null ){
	return -1;
      }//fi
      
      dib.header.biWidth = canx;
      dib.header.biHeight = cany;
  
      // Apply the display crop to the page bounds.
      pi.cropBox.x += (double) snowbnd.dis_crop_xs;
      // The display crop is in points from the top. The PDF y axis runs from the bottom, so the
      // crop is flipped using the original crop height.
      pi.cropBox.y += savedCropHeight - savedCropY - ( snowbnd.dis_crop_ye + snowbnd.dis_crop_ys);
      pi.cropBox.width = snowbnd.dis_crop_xe + pi.cropBox.x;
      pi.cropBox.height = snowbnd.dis_crop_ye + pi.cropBox.y;
      
      final GraphicsState back = FontFactory.createImageState(
    	  dib.header
    	  , bpp
    	  , pi
    	  , dpi
    	  , null
    	  , gfx
    	  , 0, 0
    	  , false
    	  , false
    	  );
      if( back == null){
	return -3;
      }//fi
      final GraphicsState[] states = new GraphicsState[20];
      states[0] = FontFactory.createState(pi);
      FontFactory.renderContents( back, pi.contents, pi.resources, states, true);
      renderFormFields( back, pi, states);
      
      pi.cropBox.x = savedCropX;
      pi.cropBox.y = savedCropY;
      pi.cropBox.width = savedCropWidth;
      pi.cropBox.height = savedCropHeight;
      pi.rotation = savedRotation;
      // The rendered image is drawn at the display offset. printVector draws straight to gfx
      // instead.
      gfx.drawImage( back.image, displayX, displayY, null);
      FontFactory.releaseState( back);
      for( int i = 0; i < 20; i++){
	states[i] = null;
      }//rof
      return 0;
    }//displayVector
    
    /**
     * Same as displayVector, but renders directly into the graphics context
     * at the display offset instead of drawing a rendered image.
     */
    @Override
    public int printVector(
	final Snowbnd snowbnd
	, final Graphics gfx
	, final int dpi
	, final int bpp
      )
      {
	final Dib dib = new Dib();
	final PdfContext pi = (PdfContext) snowbnd.getDis_pPage();

	final double savedCropX = pi.cropBox.x;
	final double savedCropY = pi.cropBox.y;
	final double savedCropWidth = pi.cropBox.width;
	final double savedCropHeight = pi.cropBox.height;
	final int savedRotation = pi.rotation;
	pi.rotation = snowbnd.dis_rotate;
	if( pi.rotation>=360) {
	    pi.rotation-=360;
	}//fi
	final int displayX = snowbnd.dis_xs;
	final int displayY= snowbnd.dis_ys;
	final int canx = snowbnd.dis_xsize;
	final int cany = snowbnd.dis_ysize;

	dib.header = new Dib_Head();
	if( dib.header == null ){
	  return -1;
	}//fi

	dib.header.biWidth = canx;
	dib.header.biHeight = cany;

	// Apply the display crop to the page bounds.
	pi.cropBox.x += (double) snowbnd.dis_crop_xs;
	pi.cropBox.y += savedCropHeight - savedCropY - ( snowbnd.dis_crop_ye + snowbnd.dis_crop_ys);
	pi.cropBox.width = snowbnd.dis_crop_xe + pi.cropBox.x;
	pi.cropBox.height = snowbnd.dis_crop_ye + pi.cropBox.y;

	final GraphicsState back = FontFactory.createImageState(
	    dib.header
	    , bpp
	    , pi
	    , dpi
	    , null
	    , gfx
	    , displayX, displayY
	    , true
	    , false
	    );
	if( back == null){
	  return -3;
	}//fi
	final GraphicsState[] states = new GraphicsState[20];
	states[0] = FontFactory.createState(pi);
	FontFactory.renderContents( back, pi.contents, pi.resources, states, true);
	renderFormFields( back, pi, states);

	pi.cropBox.x = savedCropX;
	pi.cropBox.y = savedCropY;
	pi.cropBox.width = savedCropWidth;
	pi.cropBox.height = savedCropHeight;
	pi.rotation = savedRotation;
	FontFactory.releaseState( back);
	for( int i = 0; i < 20; i++){
	  states[i] = null;
	}//rof
	return 0;
      }//printVector
	
    static int getPagesFromBytes(final byte data[] ) {
    final Snowbnd snow = new Snowbnd();
    int pageCount = snow.IMGLOW_get_pages( new DataInputStream(
      new ByteArrayInputStream( data)));
    // This Snowbnd is created only for the page count, so it is released here.
    snow.finalize();
    return pageCount;
  }//getPagesFromBytes
    
  static Object decompressBitmap(byte[] data, int pageno) {
    final Snowbnd snow = new Snowbnd();
    if( snow.IMG_decompress_bitmap( new DataInputStream(
      new ByteArrayInputStream( data)), pageno) >= 0 ){
      // On success the caller receives the decoded Snowbnd itself.
      return snow;
    }//fi
    return null;
  }//decompressBitmap
}//pdf
