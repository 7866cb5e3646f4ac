package com.quanelix.common.components.print;

import com.quanelix.snapplet.applets.SnappletFrameWithAnnotations;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Print dialog whose print setup also draws each page's annotations from the main application's
 * image panel.
 */
public class PrintDialogWithAnnotations extends PrintDialog {

	private static final Dimension DEFAULT_SIZE = new Dimension(300,250);
	private SnappletFrameWithAnnotations mainApp;
	
	public PrintDialogWithAnnotations(SnappletFrameWithAnnotations mainApp,
									  Component panel, int st, int end) {
		
		// Everything the base dialog needs, the current document too, is read from mainApp's
		// configuration and image panel.
		super(mainApp.getFrame(), panel,
			  mainApp.getConfig().getDefaultPrintDPI(), st, end, 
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

		this.mainApp = mainApp;
		// The base constructor already called createPrintSetup while mainApp was still null, so it
		// is called again now that mainApp is set.
		printerSetup = createPrintSetup();  //add the mainApp to the print setup

		setSize(DEFAULT_SIZE);
		setResizable(false);
	}

	/**
	 * Subclassers should override this method if they want to use a PrintSetup that
	 * make use of some other equivalent component
	 */
	protected Print createPrintSetup() 
	{
		PrintWithAnnotations pwa = 
		   new PrintWithAnnotations(panel, frame, autoDetectLandscape);

		// mainApp is null during the call made from the base constructor.
		if (mainApp != null) { 
 		   pwa.setMainApp(mainApp);
	    }
		return pwa;
	}


}//end of class
