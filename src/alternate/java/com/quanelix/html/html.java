/*
 * Converts an HTML document into PDF bytes in memory and hands those bytes to the Snowbnd library
 * for page counting, rasterizing, text or SVG extraction and single-page extraction. convertToPdf
 * reads the whole input, sets the page size from the Snowbnd page settings, and runs the HTML
 * converter with a custom tag worker factory that changes how img, input and table elements are
 * handled and, for Word-style HTML, p and h1 elements too. Static fields carry state through a
 * conversion: the html element sets wordDocument, the base element sets baseUrl, and later p, h1
 * and img workers read them. Font path and encoding are also static and apply to every later
 * conversion.
 */
package com.quanelix.html;

import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.itextpdf.html2pdf.ConverterProperties;
import com.itextpdf.html2pdf.HtmlConverter;
import com.itextpdf.html2pdf.attach.ITagWorker;
import com.itextpdf.html2pdf.attach.ProcessorContext;
import com.itextpdf.html2pdf.attach.impl.DefaultTagWorkerFactory;
import com.itextpdf.html2pdf.attach.impl.tags.InputTagWorker;
import com.itextpdf.html2pdf.attach.impl.tags.PTagWorker;
import com.itextpdf.html2pdf.attach.impl.tags.TableTagWorker;
import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.xobject.PdfImageXObject;
import com.itextpdf.layout.IPropertyContainer;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Text;
import com.itextpdf.layout.font.FontProvider;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.styledxmlparser.node.IElementNode;
import com.itextpdf.styledxmlparser.node.INode;
import com.itextpdf.styledxmlparser.resolver.resource.ResourceResolver;
import com.quanelix.licensemanager.ItextResources;
import com.quanelix.rastermaster.FontPathInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * Each public entry point runs convertToPdf again on every call, so nothing from one conversion is
 * cached for the next.
 */
public final class html extends FormatFilter 
   			implements DocumentInputInterface, FontPathInterface
{
	  /**
	   * Charset passed to the converter when non-null; it is set only through setFontEncoding and
	   * is shared by all instances.
	   */
	  private static String fontEncoding = null;
	  /**
	   * Font directory used when non-null, kept by setFontPath with forward slashes and a trailing
	   * slash.
	   */
	  private static String fontPath = null;
	  /**
	   * Result of loading the license when the class initializes; while false, convertToPdf
	   * returns null before converting.
	   */
	  private static boolean licensed = false;
	  /**
	   * Set each time an html element is seen, from whether its xmlns:w attribute contains
	   * "office:word"; convertToPdf does not reset it, so a document without an html element keeps
	   * the value left by the last one.
	   */
	  private static boolean wordDocument = false;
	  /**
	   * Cleared at the start of each convertToPdf and then filled from a base element's href, so
	   * only img elements handled after that base element can use it.
	   */
	  private static String baseUrl = null;
	  
	  static
	  {
		  licensed = ItextResources.LoadLicense();
	  }
	  
	  
	  /**
	   * Table tag worker that repairs doubled percent widths and applies
	   * the parent element's align attribute to the table.
	   */
	  public class myTableTagWorker extends TableTagWorker
	  {
		  /**
		   * The width attribute gets its first "%%" replaced, so "50%%" becomes "50%", and the new
		   * value is written both to the style map and to the attribute.
		   */
		  public myTableTagWorker(IElementNode element, ProcessorContext context)
		  {
			  super(element, context);
			  
			  String widthValue = element.getAttribute("width"  );
			  if ( null != widthValue && widthValue.contains("%%") )
			  {
				  String newVal = widthValue.replaceFirst("%%", "%");
		    	  element.getStyles().replace( "width", newVal );
		    	  element.getAttributes().setAttribute( "width", newVal );
			  }
		  }
		  
		  @Override
		  public void processEnd( IElementNode element, ProcessorContext context )
		  {
		        super.processEnd(element, context);
		        INode iNode = element.parentNode();
		        if ( iNode instanceof IElementNode )
		        {
		        	IElementNode iElemNode = (IElementNode)iNode;
		        	String alignmentValue  = iElemNode.getAttribute("align");
		        	
		        	if ( null != alignmentValue )
		        	{
		        		alignmentValue = alignmentValue.toLowerCase(Locale.ROOT);
		        		
		        		// 28 is the horizontal alignment property
		 		        if ( "right".equals(alignmentValue) ) {
			        		getElementResult().setProperty( 28, HorizontalAlignment.RIGHT );
			        	} else if ( "left".equals(alignmentValue) ) {
			        		getElementResult().setProperty( 28, HorizontalAlignment.LEFT );
		        		} else if ( "center".equals(alignmentValue) ) {
		        			getElementResult().setProperty( 28, HorizontalAlignment.CENTER );
		        		} 		        		
		        	}
		        }
		  }
	  }
	  
	  /**
	   * Reads 1024-byte chunks until the stream ends; a read error stops the loop and returns
	   * whatever was collected so far, possibly an empty array. The stream is not closed here.
	   */
	  private byte[] readAll( InputStream in )
	  {
		  int len = 0;
		  byte[] buf = new byte[1024];
		  
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();

		  try
		  {
		   	  while ( -1 != (len=in.read(buf, 0, buf.length)) )
		   		  baos.write(buf, 0, len);
		  }
		  catch ( Exception e )
		  {	  
		  }
		  
		  return baos.toByteArray();
	  }
	  
	  /**
	   * Returns null when the URL is malformed, the connection fails, or reading the response
	   * throws. A 301, 302 or 303 answer is followed once by opening the Location URL, and a
	   * further redirect from that second connection is not handled here.
	   */
	  private byte[] fetchUrlBytes( String url )
	  {
			byte[] img = null;
			HttpURLConnection uc = null;

			try
			{
				URL urlObj = new URL(url);

				uc = (HttpURLConnection) urlObj.openConnection();

				uc.setInstanceFollowRedirects(true);

				// This static call changes the JVM-wide default for every HttpURLConnection
				// created afterwards, not just this one.
				HttpURLConnection.setFollowRedirects(true);

				uc.setRequestProperty("User-Agent", "Mozilla");

				// Asking for the status code sends the request, so the redirect check below can
				// look at the answer before any body is read.
				int urlStatus = uc.getResponseCode();

				// follow one redirect manually
				if ( 301 == urlStatus || 302 == urlStatus || 303 == urlStatus )			
				{
					String newUrl = uc.getHeaderField("Location");
					uc.disconnect();
					uc = null;

					urlObj = new URL(newUrl);

					uc = (HttpURLConnection) urlObj.openConnection();
				}

				// The finally block disconnects whichever connection is current, the redirected
				// one if a redirect was followed.
				img = readAll(uc.getInputStream());
			}
			catch ( Exception e )
			{
			}
			finally
			{	
				if ( null != uc )
					uc.disconnect();
			}
			
			return img;
	  }
	  
	  // Loads images from http sources (directly or relative to the <base> URL)
	  // or through the resource resolver, and falls back to the alt text.
	  public class imgTagWorker implements ITagWorker 
	  {
	    /**
	     * At most one of image and altText is returned by getElementResult, with altText taking
	     * priority.
	     */
	    private Image image;
        private Text altText;
	    
	    public imgTagWorker(IElementNode element, ProcessorContext context) 
	    {
  	      String sourceSrc = element.getAttribute("src");
  	      byte[] img = null;

  	      boolean proceed = false;
  	      
  	      if ( null != sourceSrc )
  	      {
        	if ( sourceSrc.toLowerCase().startsWith("http") )
        	{
				img = fetchUrlBytes(sourceSrc);
				proceed = true;
        	}
			else if ( null != baseUrl && baseUrl.toLowerCase().startsWith("http") )
			{
        		img = fetchUrlBytes(baseUrl+sourceSrc);
        		proceed = true;
			}
        	
        	if ( null != img )
			{
	        	try
	            {
	    			ImageData imgData = ImageDataFactory.create( img );
	    			PdfImageXObject xObject = new PdfImageXObject( imgData );
	    			if ( null != xObject )
	    			{	
	    				image = new Image( xObject );
	    				if ( null != image )
	    				{
		    				// Fetched images are drawn at 0.75 of their intrinsic size, so an 800
		    				// by 600 image is laid out at 600 by 450.
		    				image.setWidth( (float) (image.getImageWidth()*0.75) );
		    				image.setHeight( (float) (image.getImageHeight()*0.75));
	    				}
	    			}	
	            }
	            catch ( Exception e )
	            {
	            }			
			}
        	
        	// Reached only when no network attempt was made; the resolver works relative to the
        	// converter's base URI.
        	if ( null == image && false == proceed )
        	{	
	    		try
	    		{
	    			ResourceResolver resolver = new ResourceResolver( context.getBaseUri() );

	    			img = resolver.retrieveBytesFromResource( sourceSrc );
	    			if ( null != img )
	    			{	
	    				// Bytes whose format the image factory recognizes become an Image
	    				// directly; anything else is handed to the resolver's own image retrieval.
	    				if ( ImageDataFactory.isSupportedType( img ) )
	    				{	
	    					image = new Image( ImageDataFactory.create( img ) );
	    				}	
	    				else
	    				{
	    					PdfImageXObject xObject = (PdfImageXObject) resolver.retrieveImage( sourceSrc );
	    					if ( null != xObject )	
	    						image = new Image( xObject );
	    				}				
	    				
	    				if ( null != image )
	    				{
	    					// scale down images that do not fit on the page
	    					if (    (image.getImageWidth() > context.getPdfDocument().getDefaultPageSize().getWidth())
	        						 || (image.getImageHeight() > context.getPdfDocument().getDefaultPageSize().getHeight()) )
	    					{
	    						float factor = (float) (Math.min(context.getPdfDocument().getDefaultPageSize().getWidth()/  image.getImageWidth(), 
	        																			   context.getPdfDocument().getDefaultPageSize().getHeight()/ image.getImageHeight()) * 0.9);

	        					image.setMaxWidth( image.getImageWidth()*factor );
	        					image.setMaxHeight(image.getImageHeight()*factor );

	    					}
	    				}
	    			}	
	    		}
	    		catch (Exception e)
	    		{
	    		}
        	}
  	      }
  	      
          // With no src, a failed load or an unreadable image, a non-empty alt becomes plain text;
          // an empty or missing alt leaves both results null.
          if ( null == image )
          {
          	String altDescription = element.getAttribute("alt");
          	if ( null != altDescription && 0 < altDescription.length() )
          	{	
          		altText = new Text( altDescription );
          	}
          }
	    }
	    
	    public void processEnd(IElementNode element, ProcessorContext context) 
	    {
	    	
	    }
	    
	    /**
	     * Text content inside the img element is reported as handled and is not stored.
	     */
	    public boolean processContent(String content, ProcessorContext context) 
	    { 
	    	return true; 
	    }
	    
	    /**
	     * Child elements are refused, so nothing nested in img is added to the image.
	     */
	    public boolean processTagChild(ITagWorker childTagWorker, ProcessorContext context) 
	    { 
	    	return false; 
	    }
	    
	    /**
	     * Can return null when neither the image nor alt text could be built.
	     */
	    public IPropertyContainer getElementResult() 
	    {
	    	if ( null != altText )
	    		return altText;
	    	
	    	return (IPropertyContainer) image;
	    }
	  }
	  
	  /**
	   * This class is used for setting our own paragraph tag worker
	   * because we want to override  some default behavior.
	   */
	  public class myTagWorkerFactory extends DefaultTagWorkerFactory
	  {
		  /**
		   * Walks up through ancestors until it finds one with an align attribute; the first such
		   * ancestor ends the search even if its value is unknown, which yields null. For p inside
		   * div align="CENTER" inside body, the result is CENTER. The root, whose parent is not an
		   * element, gives null.
		   */
		  TextAlignment findParentAlignment( IElementNode element )
		  {
			TextAlignment ta = null;
			  
			if ( element.parentNode() instanceof IElementNode ) 
			{  
				IElementNode iNode = (IElementNode) element.parentNode();
				String stringValue = iNode.getAttribute("align");
				
				if ( null == stringValue )
					ta = findParentAlignment( iNode );
				else
				{	
					switch ( stringValue.toLowerCase(Locale.ROOT) )  
					{
						case "left":
							 ta = TextAlignment.LEFT;
							 break;
						case "right":
							 ta = TextAlignment.RIGHT;
							 break;
						case "center":
							 ta = TextAlignment.CENTER;
							 break;
						case "justify":
							 ta = TextAlignment.JUSTIFIED;
							 break;
					}
				}	 
			}
			return ta;
		  }
		  
		  /**
		   * Every element first loses display:flex from its style map, whichever worker handles it
		   * afterwards. Input and table elements return their workers at once; html and base
		   * elements only record state and then fall through to the default worker, as does
		   * anything with no custom worker.
		   */
		  @Override
		  public ITagWorker getCustomTagWorker(IElementNode tag, ProcessorContext context)
		  {
			  	ITagWorker custom = null;
				  
		        Map<String, String> styles = tag.getStyles();
		        if ( null != styles )
		        {        	
			        String flexValue = styles.get( "display");
			        if ( null != flexValue && "flex".equals(flexValue) )
			        	styles.put("display", null);
		        }
		        
		        if ( tag.name().equalsIgnoreCase("img") )
		        {	
		        	custom = new imgTagWorker(tag, context);
				}
		        else if ( tag.name().equals("input"))
		        {	
		        	String checkbox = tag.getAttribute("type");
		        	// A type such as "CHECKBOX" is rewritten in lower case.
		        	if ( null != checkbox && checkbox.equalsIgnoreCase("checkbox") )
		        		tag.getAttributes().setAttribute("type", "checkbox");
		        	
		            return new InputTagWorker(tag, context); 
		        }
		        else if ( tag.name().equals("table"))
		        {	
		            return new myTableTagWorker(tag, context);
		        }
			    else if ( true == wordDocument && tag.name().equalsIgnoreCase("p") ) 
			    {
			    	// A paragraph takes the alignment of its nearest aligned ancestor, overriding
			    	// whatever alignment the default worker set; the paragraph's own align
			    	// attribute is not consulted here.
			    	custom = new PTagWorker(tag, context) {
						@Override
						public IPropertyContainer getElementResult() 
						{
							Paragraph paragraph = (Paragraph) super.getElementResult();
							TextAlignment ta = findParentAlignment( tag );

							if ( null != ta )
								paragraph = (Paragraph) paragraph.setTextAlignment(ta); 
							
							return paragraph;
						}
			    	};
			    }
			    else if ( true == wordDocument && tag.name().equalsIgnoreCase("h1") )
			    {
			    	// Same ancestor alignment as for p, but the result is checked before the cast,
			    	// and a result that is not a Paragraph is returned unchanged.
			    	custom = new PTagWorker(tag, context) {
						@Override
						public IPropertyContainer getElementResult() 
						{
							Paragraph paragraph;
							IPropertyContainer props = super.getElementResult();
							if ( props instanceof Paragraph )
							{
								paragraph = (Paragraph) props;
								TextAlignment ta;
								
								ta = findParentAlignment( tag );

								if ( null != ta )
									paragraph = (Paragraph) paragraph.setTextAlignment(ta); 
								
								return paragraph;
							}
							else
							{
								return super.getElementResult();
							}
						}
			    	};
			    }
			    else if ( tag.name().equalsIgnoreCase("html") ) 
			    {
			    	String officeValue = tag.getAttribute("xmlns:w");
			    	if ( null != officeValue && officeValue.contains("office:word") )
			    	{
			    		wordDocument = true;
			    	}
			    	else
			    		wordDocument = false;
			    }
			    else if ( tag.name().equalsIgnoreCase("base") )
			    {
			    	String urlBase = tag.getAttribute("href");
			    	if ( null != urlBase )
			    	{
			    		baseUrl = urlBase;
			    	}
			    }
			        
		        return null != custom ? custom : super.getCustomTagWorker(tag, context);
		  }		
	  }
	  
	  /**
	   * Returns the complete PDF as bytes, or null when the license is missing or any step throws;
	   * the stack trace is printed and not rethrown.
	   */
	  public byte[] convertToPdf( Snowbnd snowLib, SnbdFileio fdibInf )
	  {
		  byte[] bytestream = null;
		  baseUrl = null;
		  
		  try
		  {	
			  // The whole input is read from offset zero into memory, whatever the stream's
			  // current position was.
			  byte[] in = new byte[ fdibInf.getLength() ];
			  				
			  fdibInf.seek(0, 0);
			  				
			  fdibInf.readFully(in, 0, fdibInf.getLength());

			  // A missing library object is replaced with a fresh one only inside this method, so
			  // page size then comes from that new object's settings.
			  if ( null == snowLib )
				  snowLib = new Snowbnd();
					  
			  // make sure that a license is available for the conversion
			  if ( false == licensed )
				  return null;

			  InputStream fis = new ByteArrayInputStream( in );
			  
			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
			  
			  PdfWriter writer = new PdfWriter( baos );
			  PdfDocument pdfDoc = new PdfDocument(writer);
			  // Page width and height are multiplied by 72, so a width of 8.5 gives a 612-point
			  // page width.
			  pdfDoc.setDefaultPageSize( 
					  new PageSize( (float) (snowLib.getHtmlPageWidth()*72), 
							  	    (float) (snowLib.getHtmlPageHeight()*72 ) ) );
			  
			  myTagWorkerFactory myTWFactoryObj = new myTagWorkerFactory();
			  
			  ConverterProperties converterProperties = new ConverterProperties();
			  converterProperties.setTagWorkerFactory(myTWFactoryObj);

			  if ( null != html.fontEncoding )
			  {
				  converterProperties.setCharset( html.fontEncoding );
			  }

			  if ( null != html.fontPath )
			  {
				  FontProvider fontProvider = new DefaultFontProvider();
				  fontProvider.addDirectory( html.fontPath );
				  converterProperties.setFontProvider( fontProvider );
			  }
			  
			  HtmlConverter.convertToPdf( fis, pdfDoc, converterProperties );
			  bytestream = baos.toByteArray();
			  writer.close();
		  }
		  catch ( Exception e)
		  {
			  e.printStackTrace();
		  }
		  
		  return bytestream;
	  }

	  
	  /**
	   * Reports text for every document and page without converting anything.
	   */
	  @Override
	  public boolean hasText(Snowbnd snowLib, SnbdFileio fdibInf, int page)
	  {
		  return true;
	  }

	  /**
	   * Returns -7 when conversion gives no PDF and -38 when an exception is thrown. The page
	   * count comes from a separate Snowbnd instance, so snowLib's document input is not changed
	   * by this call.
	   */
	  @Override
	  public int getPages ( SnbdFileio fdibInf, Snowbnd snowLib, String saveToPathname) 
	  {
		  int rc = -7;
		  
		  try
		  {	
			  byte[] pdfBytes = convertToPdf( snowLib, fdibInf);
						
			  if ( null != pdfBytes )
			  {
				  Snowbnd tmpLib = new Snowbnd();
				  
				  tmpLib.IMGLOW_set_document_input(snowLib.getHtmlResolution(), 
	    	    		  						snowLib.getHtmlBitsPerPix(), 
	    	    		  					    59, 
	    	    		  					    snowLib.getHtmlPageWidth(), 
	    	    		  					    snowLib.getHtmlPageHeight());
				  
				  rc = tmpLib.IMGLOW_get_pages( new DataInputStream(new ByteArrayInputStream(pdfBytes)));
			  }
		  } 
		  catch (Exception e) 
		  {
			  rc = -38;
		  }
		 
		  return rc;
	  }

	  /**
	   * Unlike getPages, this configures snowLib itself before decompressing, leaving those
	   * settings on it. It returns -7 when conversion gives no PDF and -38 on an exception.
	   */
	  @Override
	  public int decompressImage(int pageNumber, Snowbnd snowLib, SnbdFileio fdibInf, String saveFileName) 
	  {
			int rc = -7;
			
			try 
			{
				byte[] img = convertToPdf( snowLib, fdibInf);
				
				if ( null != img )
				{
				    // Now decompress the image
			    	snowLib.IMGLOW_set_document_input(snowLib.getHtmlResolution(), 
			    			  				  snowLib.getHtmlBitsPerPix(), 
			    			  				  59, 
			    			  				  snowLib.getHtmlPageWidth(), 
			    			  				  snowLib.getHtmlPageHeight());
					
			    	rc = snowLib.IMG_decompress_bitmap( new DataInputStream(new ByteArrayInputStream( img ) ), pageNumber );
    		  
				}	
			}
			catch (Exception e) 
			{
                rc = -38;
			}

			return rc;
	  }
	  
	  
	  
	  /**
	   * Stores resolution and bits per pixel on snowLib for later conversions to read; imgFormat
	   * is not used, and the result is always 0.
	   */
	  @Override
	  public int setDocumentInput(int resolution, int bitsPerPixel, int imgFormat, Snowbnd snowLib) 
	  {
			snowLib.setHtmlBitsPerPix(bitsPerPixel);
			snowLib.setHtmlResolution((short) resolution);
		      
			return 0;
	  }

	  
	  /**
	   * Stores the page size that convertToPdf multiplies by 72; the result is always 0.
	   */
	  @Override
	  public int setDocumentPagesize(double x, double y, Snowbnd snowLib) 
	  {
			snowLib.setHtmlPageWidth(x);
			snowLib.setHtmlPageHeight(y);
  
			return 0;
	  }

	  /**
	   * Extracts text or SVG (extractType 102) from the converted document.
	   * status[0] receives 0 on success or an error code.
	   */
	  @Override
	  public byte[] extractText(Snowbnd snowLib, SnbdFileio fdibInf, int pageNum, int[] outputLength, int[] status, int extractType) 
	  {
			byte[] text = null;

			// Both arrays need at least one element. When conversion yields nothing, the method
			// returns null with status still 0.
			status[0] = 0;
			outputLength[0]=0;
			
			try 
			{
			   byte[] img = convertToPdf( snowLib, fdibInf);
				
			   if ( null != img )
			   {
			    	snowLib.IMGLOW_set_document_input(snowLib.getHtmlResolution(), 
			    			  				  snowLib.getHtmlBitsPerPix(), 
			    			  				  59, 
			    			  				  snowLib.getHtmlPageWidth(), 
			    			  				  snowLib.getHtmlPageHeight());
					
		    	   if ( 102 == extractType)
		    	   {
		    		   text = snowLib.IMG_vector_to_svg( new DataInputStream(new ByteArrayInputStream( img ) ), 
		    				   		     outputLength,
		    				   		     status, pageNum);
		    	   }
		    	   else
		    	   {
		    		   text = snowLib.IMGLOW_extract_text( new DataInputStream(new ByteArrayInputStream( img ) ), 
			    		   					   outputLength, 
			    		   					   status, pageNum);		    		   
		    	   }
			  }	
		   }
           catch (Exception e) 
		   {
              status[0] = -38;
              outputLength[0] = 0;
		   }

		   return text;
	  }
	  
	  /**
	   * Converts the document to PDF and extracts one page, or returns the whole
	   * PDF for a negative page number. status[0] receives 0 on success or an error code.
	   */
	  @Override
	  public byte[] extract_pdf_page(Snowbnd snowLib, SnbdFileio fdibInf, int pageNumber, int[] status)
	  {
		  byte[] pdfStream = null;
		  
		  status[0] = 0; 

		  try
		  {
			  pdfStream = convertToPdf( snowLib, fdibInf);
	       	  if ( null != pdfStream )
	       	  {
	       		  snowLib.IMGLOW_set_document_input(snowLib.getHtmlResolution(), 
	       				   				    snowLib.getHtmlBitsPerPix(), 
	       				   				    59, 
	       				   				    snowLib.getHtmlPageWidth(), 
	       				   				    snowLib.getHtmlPageHeight());
	       		  // A negative page number returns the whole PDF, after snowLib's document input
	       		  // has already been set.
	       		  if (  0 > pageNumber )
	       			  return pdfStream;
	       		  
	       		  InputStream iis = new ByteArrayInputStream( pdfStream );	      
	  		      pdfStream = snowLib.IMGLOW_extract_page( new DataInputStream(iis), pageNumber, status );
	       	  } 
	       	  else
	       	  {
	       		// A failed or unlicensed conversion is reported through status, with null
	       		// returned.
	       		status[0] = -7;
	       	  }
		  }	 
		  catch (Exception e) 
		  {
			pdfStream = null;
          	status[0] = -38;
		  }

	      return pdfStream;
	  }

	  /**
	   * A null path leaves the current font path unchanged; otherwise "C:\fonts" is stored as
	   * "C:/fonts/". The result is always 0.
	   */
	  @Override
	  public int setFontPath( String path )
	  {
		  if ( null == path )
			  return 0;
		  
		  fontPath = path.replace( '\\', '/');		  
		  if ( !fontPath.endsWith("/") )
		  {
			  fontPath = fontPath+"/";
		  }
		  
		  return 0;
	  }
 		  
	  /**
	   * Stored for all instances and passed as the converter charset on the next conversion; null
	   * turns it off.
	   */
	  public static void setFontEncoding( String enc )
	  {
		  html.fontEncoding = enc;
	  }
	  
	  
}
