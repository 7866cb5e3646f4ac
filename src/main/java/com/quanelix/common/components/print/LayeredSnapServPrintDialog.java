/*
 * Connects the generic PrintDialog to LayeredSnapServPrint. The constructor passes settings from
 * the frame's config and image panel up to the superclass, then creates the LayeredSnapServPrint
 * setup, sizes the dialog and fixes its size. createPrinterOptions supplies options that include
 * an annotation check box. printNow collects the page range, the document set and the annotation
 * flag, and hands them to the print setup.
 */
package com.quanelix.common.components.print;

import com.quanelix.common.transport.DocumentInfo;
import com.quanelix.snapplet.applets.FlexSnapConfig;
import com.quanelix.snapplet.applets.SnapServFrame;

import java.awt.Component;

 /**
 *  A PrintDialog container for the LayeredSnapServPrint printer setup.
 *
 */
public class LayeredSnapServPrintDialog extends PrintDialog
{
    // ------------------
    // size of the dialog
    // ------------------
    private static final int DEFAULT_WIDTH = 300;
    private static final int DEFAULT_HEIGHT = 280;

    // --------------------------
    // data for snapplet instance
    // --------------------------
    protected SnapServFrame mainApp;

    /**
     * Constructs a LayeredSnapServPrintDialog. This dialog prints through
     * the LayeredSnapServPrint class.
     */
    public LayeredSnapServPrintDialog( SnapServFrame mainApp, Component c, int st, int end )
    {
        super( mainApp.getFrame(), c, mainApp.getConfig().getDefaultPrintDPI(), 
        	st, end,
        	mainApp.getConfig().modalDialogs(),
            mainApp.getConfig().hasCoverPageCustomField(),
            mainApp.getConfig().printMultipleDocuments(),
            mainApp.getImagePanel().getCurrentDocumentInfo(),
            mainApp.getImagePanel().getPrintableDocuments(), 
            mainApp.getConfig().printWith2D(),
            mainApp.getImagePanel().getPrintJobName(),
            mainApp.getConfig().getExcludedPrinterNames(), 
            mainApp.getConfig().autoDetectLandscapePrinting(),
            mainApp.getConfig().nativePrinting());

        // createPrintSetup returns null while mainApp is null, so the setup is created only after
        // this assignment.
        this.mainApp = mainApp;
        printerSetup = createPrintSetup();

        setSize();

        setResizable(false);
    }


    /**
     * Starts at 300x280, adds 60 for the cover-page custom field and 190 for the multi-document
     * panel when printable documents exist. With both, the dialog is 300x530.
     */
    public void setSize()
    {
        int width = DEFAULT_WIDTH;
        int height = DEFAULT_HEIGHT;
        

        if ( mainApp.getConfig().hasCoverPageCustomField() == true )
        {
            height += 60;
        }

        if ( mainApp.getConfig().printMultipleDocuments() == true  &&
             mainApp.getImagePanel().getPrintableDocuments() != null  )
        {
            height += 190; 
        }

        setSize( width, height );
    }

    /**
     * isAnnotationEnabled casts po to LayeredSnapServPrinterOptions, which holds when po is
     * created by this method.
     */
    public PrinterOptions createPrinterOptions(int defaultDPI)
    {
        return new LayeredSnapServPrinterOptions(defaultDPI);
    } 
    
    protected Print createPrintSetup()
    {
        if(mainApp == null)
        {
            return null;
        }
        else
        {
            return new LayeredSnapServPrint( panel, frame, mainApp, mainApp.getLetterheadImage() );
        }
    }
    
    public boolean isAnnotationEnabled()
    {
        return((LayeredSnapServPrinterOptions)po).isAnnotationEnabled();
    }
    
    public void printNow()
    {
        // Defaults to the current document. When the document selection panel exists, its choice
        // replaces the default.
        DocumentInfo[] documentSet = new DocumentInfo[1];
        documentSet[0] = mainApp.getImagePanel().getCurrentDocumentInfo();
        
        if(mDocumentSelectPanel != null)
        {
            documentSet = mDocumentSelectPanel.getDocumentSet();
        }
        
        ((LayeredSnapServPrint)printerSetup).setAnnEnabled(isAnnotationEnabled());

        FlexSnapConfig config = mainApp.getConfig();
        
        printerSetup.print( mPageRangePanel.getPageStart(), 
                            mPageRangePanel.getPageEnd(),
                            mPageRangePanel.getComplexPageSet(), 
                            documentSet, 
                            po.getDpi(),
                            printJobName,
                            config.printWith2D(), 
                            config.getExcludedPrinterNames(),
                            config.nativePrinting(),
                            config.getClientInstanceId());
    }
}
