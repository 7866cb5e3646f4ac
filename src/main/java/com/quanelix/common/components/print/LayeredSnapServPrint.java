/*
 * Prints documents for a SnapServFrame on top of the Print base class. It draws config-driven
 * cover pages, loads and rotates each page image through the content server interface, reports
 * progress on the frame's status bar and paints annotations or watermarks after a page is drawn.
 * Document models other than the current one are held in a one-entry cache, so consecutive pages
 * of the same document do not fetch the model again. printNatively is an alternative path: it
 * exports the whole source document to a temp file and hands it to NativePrinting, and it is taken
 * only when every page of a single document is requested. print delegates to the superclass and
 * then triggers the image panel's print audit.
 */
package com.quanelix.common.components.print;

import Snow.Snowbnd;

import com.quanelix.common.transport.DocumentInfo;
import com.quanelix.common.utils.ClientServerIO;
import com.quanelix.common.utils.Logger;
import com.quanelix.io.FlexSnapSIProtocolLayer;
import com.quanelix.snapplet.applets.SnapServFrame;
import com.quanelix.snapplet.applets.SnapServImagePanel;
import com.quanelix.snapplet.applets.components.ui.annotations.AnnotationPainter;
import com.quanelix.snapserv.transport.ContentServerRetrievalInterface;
import com.quanelix.snapserv.transport.ImageData;
import com.quanelix.snapserv.transport.pagedata.DocumentModel;
import com.quanelix.snapserv.transport.pagedata.PageData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;

/**
 *
 * This class handles printing through the Snapplet. It extends the
 * self-painting Print class.
 */
public class LayeredSnapServPrint extends Print {


    //--------------------
    // snapplet reference
    //--------------------
    protected SnapServFrame mainApp;
    /**
     * Set by setAnnEnabled before printing. When false, postPrintPaint asks the painter for
     * watermarks only.
     */
    private boolean annEnabled = false;

	/**
	 * The letterhead is drawn with its top-left corner at the page origin.
	 */
	private static final int LETTERHEAD_X = 0;
	private static final int LETTERHEAD_Y = 0;

    //--------------------
    // cover page settings
    //--------------------
    private static final Font gCoverPageLabelFont = new Font( "Times New Roman", Font.BOLD, 16 );
    private static final Font gCoverPageValueFont = new Font( "Times New Roman", Font.PLAIN, 18 );
    private static final Color gCoverPageColor = Color.black;
    /**
     * The left margin is shared by labels and values; coverPageStartY is the baseline of the first
     * field, in the page's graphics units.
     */
    private static final int coverPageLeftMargin = 80;
    private static final int coverPageStartY = 150;
    private static final int DEFAULT_COVER_PAGE_V_DELTA = 50;
    

    //--------------------------
    // reserved cover page field
    //--------------------------
    private static final String RESERVED_FIELD_TIME = "time";
    private static final String EMPTY_STRING = "";
    /**
     * Reserved field names are matched case-insensitively by getFieldLabel and getFieldValue, so
     * "DATE" and "date" behave the same.
     */
    private static final String RESERVED_FIELD_DATE = "date";
    private static final String RESERVED_FIELD_DOCUMENT_KEY =
        "documentKey";
    private static final String RESERVED_FIELD_PAGES = "pages";
    /**
     * Honoured only as the first configured field; elsewhere it would be printed like any other
     * custom field.
     */
    private static final String RESERVED_LETTERHEAD_IMAGE = 
        "letterheadImage"; 
    private Image letterheadImage;

    public LayeredSnapServPrint( Component c, Frame parentFrame,
                                SnapServFrame mainApp,
                                Image letterheadImage)
    {
        // mainApp is dereferenced here before it is stored, so it must not be null.
        super( c, parentFrame, mainApp.getConfig().autoDetectLandscapePrinting() );
        this.mainApp = mainApp;
        this.letterheadImage = letterheadImage;
    }


    public void showError( String errorMsg )
    {
      mainApp.getImagePanel().showError( errorMsg );
    }


    /**
     * A cover page exists whenever the config returns a field list, even an empty one. An empty
     * list still lets printCoverPage print a custom label.
     */
    public boolean hasCoverPage()
    {
        boolean hasCoverPage = true;

        if ( mainApp.getConfig().getCoverPageFields() == null )
        {
            hasCoverPage = false;
        }

        return hasCoverPage;
    }

    /**
     * Exports the current document through the protocol layer, writes the bytes to a file and
     * prints that file as PCL.
     */
    private void printUsingPclFromServer( int pageStart, int pageEnd,
            int[] complexPageSet, DocumentInfo[] documentSet,
            int resolution, String jobName, String[] excludedPrinterNames)
    {

        try
        {

            // A ClassCastException is thrown here if the frame's IO is another type; it is caught
            // below and only logged.
            FlexSnapSIProtocolLayer protocolLayer =
                (FlexSnapSIProtocolLayer) mainApp.getIO();


            SnapServImagePanel imagePanel = (SnapServImagePanel) mainApp.getImagePanel();

            //
            // right now, we're only printing the current page set, and will only
            // print one document at a time.
            

            int[] pageIndices = new int[pageEnd - pageStart + 1];

            // Builds a contiguous index list, for example pageStart 2 and pageEnd 4 give {2, 3,
            // 4}.
            for (int arrayIndex = 0; arrayIndex < pageIndices.length; arrayIndex++)
            {
                pageIndices[arrayIndex] = pageStart + arrayIndex;
            }

            byte[] exportBytes = 
                protocolLayer.getExportedDocument(
                        mainApp.getImagePanel().getClientInstanceId(),
                        imagePanel.getCurrentDocumentModel(),
                        57,
                        pageIndices,
                        null);

            File pclFile = new File("/Users/sampleuser/imgs/print.pcl");

            ClientServerIO.saveFileBytes( exportBytes, pclFile );

            printPclFile( pclFile );

        }
        catch ( Exception e )
        {
            // Failures are logged and swallowed, and the method has no return value to report
            // them.
            gLogger.printStackTrace(e);
        }
    }
    /**
     * This method prints a cover page if the config file contains a list of
     * fields to show on the cover page.
     */
    protected void printCoverPage( Graphics pg, String documentName,
                                   int numPages )
    {
        // Each field takes one label-font line plus two value-font lines. With hypothetical line
        // heights of 19 and 21, the first field's label sits at y 150, its value at 169, and the
        // next field starts at 211.
        String[] coverPageFields = mainApp.getConfig().getCoverPageFields();

        if ( coverPageFields != null )
        {
            pg.setColor( gCoverPageColor );

            int y = coverPageStartY;
            int startFieldIndex = 0;
            
            // The field list may be empty. If the first entry is the letterhead
            // keyword, the image is drawn at the origin and that entry is skipped in the field
            // loop below.
            if ( coverPageFields.length > 0 &&
                 coverPageFields[0].equalsIgnoreCase( RESERVED_LETTERHEAD_IMAGE ) )
            {
            	// Skipping index 0 keeps the letterhead keyword out of the field loop.
            	startFieldIndex ++;
            	pg.drawImage( letterheadImage,
							 LETTERHEAD_X,
                             LETTERHEAD_Y,
							 null );
			}

            //
            //  print out custom cover page label
            //
            if ( ( customCoverPageLabel != null ) &&
                 ! ( LayeredSnapServPrint.EMPTY_STRING.equals( customCoverPageLabel.trim() ) ) )
            {
                // customCoverPageLabel comes from the superclass. A null or whitespace-only label
                // is skipped, and any other label is printed trimmed ahead of the configured
                // fields under the heading "Label".
                y = printFieldData( pg, y, "Label", customCoverPageLabel.trim() );
            }

            for ( int fieldIndex = startFieldIndex; fieldIndex < coverPageFields.length;
                  fieldIndex++ )
            {
                String fieldLabel = getFieldLabel( coverPageFields[fieldIndex] );
                String fieldValue =
                    getFieldValue( coverPageFields[fieldIndex], numPages, documentName );

                y = printFieldData( pg, y, fieldLabel, fieldValue );
            }
        }
    }

    /**
     * This method ultimately calls back to the Snapserv method countPages().
     * It returns 0 if the page count cannot be retrieved.
     */
    protected int getPageCount( String clientInstanceId, String documentId )
    {
        // Any Throwable, including errors, yields 0, so callers cannot tell an empty document from
        // a failed lookup.
        try
        {

            return mainApp.getContentServerRetrievalInterface().
                countPages( documentId, clientInstanceId, null );
        }
        catch ( Throwable t )
        {
            return 0;
        }
    }

    /**
     * Returns true only after the export has been written and the launcher returns a non-negative
     * status. Rejected requests and any exception return false.
     */
    public boolean printNatively(int pageStart, int pageEnd,
    		int[] complexPageSet, DocumentInfo[] documentSet,
    		int resolution, String jobName, String[] excludedPrinterNames){
    	try{
        SnapServFrame mainAppSnapServ = mainApp;
        ContentServerRetrievalInterface protocolLayer =
            mainAppSnapServ.getContentServerRetrievalInterface();
        SnapServImagePanel imagePanel = (SnapServImagePanel) mainApp.getImagePanel();
        // The whole source document is exported, so native printing is used only when all of it
        // was asked for.
        if ((documentSet != null && documentSet.length > 1) || complexPageSet != null || pageStart > 0
                || pageEnd < getPageCount(mainApp.getConfig().getClientInstanceId(),
                        imagePanel.getCurrentDocumentModel().getDocumentId()) - 1) {
            return false;
        }

        int[] pageIndices = new int[pageEnd - pageStart + 1];

        for (int arrayIndex = 0; arrayIndex < pageIndices.length; arrayIndex++)
        {
            pageIndices[arrayIndex] = pageStart + arrayIndex;
        }

        // The image panel's current document is exported in its "source" format as one whole file.
        byte[] exportBytes =
            protocolLayer.getFullDocumentWithFormat(
                imagePanel.getCurrentDocumentModel().getDocumentId(),
                mainApp.getConfig().getClientInstanceId(),
                "source", 
                null);

        // The temp file only provides a unique path; the export bytes are then written to that
        // same path.
        File tempFile = File.createTempFile("VirtualViewerNativePrint", ".tmp");
        String filename = tempFile.getAbsolutePath();
                
        gLogger.log(Logger.FINEST, "Printing natively, file:" + filename);
        
        File pclFile = new File(filename);

        ClientServerIO.saveFileBytes(exportBytes, pclFile);

        // NativePrinting returns 0 on success and a negative value when it throws.
        int stat = NativePrinting.printNatively(filename);
        if (stat >= 0) {
        	return true;
        }
        
    	}catch (Exception e){
    		gLogger.printStackTrace(e);
    	}
    	
    	return false;
    	
    }

    
    /**
     * Returns the baseline for the next field, so successive calls stack fields down the page.
     */
    private int printFieldData( Graphics g, int y, String label, String value )
    {

        //
        // print the info label
        //
        g.setFont( LayeredSnapServPrint.gCoverPageLabelFont );
        g.drawString( label + ":", coverPageLeftMargin, y );

        y += getCoverPageVDelta( g );

        //
        // print the actual information
        //
        g.setFont( LayeredSnapServPrint.gCoverPageValueFont );
        g.drawString( value, coverPageLeftMargin, y );

        y += getCoverPageVDelta( g );
        y += getCoverPageVDelta( g );

        return y;
    }


    /**
     *  This utility method returns the line height using the currently selected
     *  font.
     */
    private static int getCoverPageVDelta( Graphics g )
    {
        // Uses the font currently set on g, so callers set the font before asking for the line
        // advance.
        FontMetrics fm = g.getFontMetrics();

        int height = fm.getHeight();

        return height;
    }


    /**
     * Maps reserved names to display labels, for example "PAGES" becomes "Printed Pages"; any
     * other name is used as its own label.
     */
    private String getFieldLabel( String field )
    {
        if ( field.equalsIgnoreCase( LayeredSnapServPrint.RESERVED_FIELD_DOCUMENT_KEY ) )
        {
            return "Document";
        }
        else if ( field.equalsIgnoreCase( LayeredSnapServPrint.RESERVED_FIELD_PAGES ) )
        {
            return "Printed Pages";
        }
        else if ( field.equalsIgnoreCase( LayeredSnapServPrint.RESERVED_FIELD_DATE ) )
        {
            return "Date";
        }
        else if ( field.equalsIgnoreCase( LayeredSnapServPrint.RESERVED_FIELD_TIME ) )
        {
            return "Time";
        }
        else
        {
            return field;
        }
    }


    private String getFieldValue( String field, int numPages, String documentName )
    {
        // Time and date both return the single cover-page date string from the config.
        if ( field.equalsIgnoreCase( LayeredSnapServPrint.RESERVED_FIELD_TIME ) ||
             field.equalsIgnoreCase( LayeredSnapServPrint.RESERVED_FIELD_DATE ) )
        {
            return mainApp.getConfig().getCoverPageDate();
        }
        else if ( field.equalsIgnoreCase( LayeredSnapServPrint.RESERVED_FIELD_DOCUMENT_KEY ) )
        {
            return documentName;
        }
        else if ( field.equalsIgnoreCase( LayeredSnapServPrint.RESERVED_FIELD_PAGES ) )
        {
            return String.valueOf( numPages );
        }
        else
        {
            // Non-reserved fields are read as config parameters under the same name.
            return mainApp.getConfig().getParameter( field );
        }
    }


    protected void showStatus( int rangeIndex, int totalPages )
    {
        // rangeIndex is zero-based, so index 0 of 5 pages shows as 1 of 5.
        mainApp.getStatusBar().setPrintProgress( rangeIndex + 1, totalPages );
    }


    protected void showPrintingCompleted()
    {
        mainApp.getStatusBar().setPrintingCompleted();
    }

    /**
     * Decompresses one page's content bytes into a new bitmap and applies the page's stored
     * rotation when it is non-zero. Any exception is logged and null is returned.
     */
    public Snowbnd getPage(String documentKey, int pageIndex)
    {
    	try
    	{
    	   mainApp.getImagePanel().getImage();
    	   Snowbnd retData = new Snowbnd();
    	   ImageData id = null;
    	   
    	   // The model is resolved through the one-entry cache below, so pages from a non-current
    	   // document reuse the fetched model.
    	   DocumentModel documentModel = getDocumentModel( documentKey );

           PageData pd = documentModel.getPageData( pageIndex );
           byte[] content = pd.getPageContent(
	           mainApp.getConfig().getClientInstanceId(),
	           mainApp.getContentServerRetrievalInterface(), 0, 0);
	       
	       retData.IMG_decompress_bitmap(new DataInputStream(
	                new ByteArrayInputStream(content)),
	                0);
           if (pd.getRotateAngle() != 0) 
           {
                   retData.IMG_rotate_bitmap(pd.getRotateAngle());
           }
           
           return retData;
    	} catch(Exception e) {
    		Logger.getInstance().printStackTrace(e);
    		return null;
    	}
    }
    
    public void setAnnEnabled(boolean enabled)
    {
        annEnabled = enabled;
    }

    public void print( int startPage, int endPage, int[] complexPageSet,
    		DocumentInfo[] documentSet, int dpi, String jobName, 
    		boolean printUsing2d, String[] excludedPrinterNames,
    		boolean nativePrinting, String clientInstanceId)
    {

    	super.print(startPage, endPage, complexPageSet, documentSet, dpi, jobName, printUsing2d, excludedPrinterNames, nativePrinting, clientInstanceId);
    	// The audit runs after super.print returns.
    	mainApp.getSnapServImagePanel().javaScriptPrintAudit();
    }

    /**
     * Holds at most one non-current document model. A request for a different document replaces
     * it.
     */
    private DocumentModel printingDocumentModel;
    
    /**
     * Checks the current document first, then the cached one, and only then fetches. When printing
     * current A, then B, then C, B is fetched and cached and C replaces it. documentId must be
     * non-null, because equals is called on it.
     */
    protected DocumentModel getDocumentModel(String documentId){
    	DocumentModel currentDocumentModel = mainApp.getSnapServImagePanel().getCurrentDocumentModel();
    	if (documentId.equals(currentDocumentModel.getDocumentId())) {
    		return currentDocumentModel;
    	}
    	
    	if (printingDocumentModel != null){
    		if (documentId.equals(printingDocumentModel.getDocumentId())) {
    			return printingDocumentModel;
    		} 
    	}
    	
        printingDocumentModel = mainApp.getSnapServImagePanel().getDocumentModel(mainApp.getConfig().getClientInstanceId(), documentId);
        return printingDocumentModel;
    	
    }
    
	/**
	 * printSnowImage and printedPageGeometry come from the superclass and describe the page just
	 * drawn; the annotation box is placed using that geometry.
	 */
	public void postPrintPaint(Graphics g, int x, String printDocumentId, boolean autoLandscape)
	{
		try
		{
			boolean onlyWatermarks = true;
			if (annEnabled) {
				onlyWatermarks = false;
			}
			
			AnnotationPainter.printAnnotations(mainApp.getConfig().getClientInstanceId(),
					mainApp.getContentServerRetrievalInterface(),
					x,
					getDocumentModel(printDocumentId),
                    g,
                    mainApp.getSnapServImagePanel(),
                    printSnowImage,
                    printedPageGeometry.annX,
                    printedPageGeometry.annY,
                    printedPageGeometry.annWidth,
                    printedPageGeometry.annHeight,
                    onlyWatermarks,
                    autoLandscape);
		}
		catch (Exception e )
		{
			// Failures are logged and not rethrown, so the page keeps its image without
			// annotations.
			Logger.getInstance().log("Error printing annotation!");
			Logger.getInstance().printStackTrace(e);
		}
	}
}
