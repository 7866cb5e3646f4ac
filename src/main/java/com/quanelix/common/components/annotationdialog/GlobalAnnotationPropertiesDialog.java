/*
 * Reuses the properties dialog to edit the default style for new annotations instead of one
 * object. updateValues loads the configuration's default properties, or the SnowAnn's ann_* fields
 * when none are stored. applyValues builds an AnnotationProperties from the controls and stores it
 * in the configuration. Neither override reads graphic_num or calls selectiveEnable, so the panels
 * keep their current enabled states.
 */
package com.quanelix.common.components.annotationdialog;

import Snow.SnowAnn;

import com.quanelix.common.utils.AnnotationProperties;
import com.quanelix.common.utils.AssetManager;
import com.quanelix.snapplet.applets.SnappletFrame;

import java.awt.Container;

/**
 *  This is a dialog used for setting the annotation properties for
 *  new annotations in the document.
 */
public class GlobalAnnotationPropertiesDialog extends AnnotationPropertiesDialog
{
    SnappletFrame mainApp;

    public GlobalAnnotationPropertiesDialog(SnappletFrame mainApp, Container panel, 
        boolean modal, SnowAnn ourSann)
    {
        // The superclass constructor reads ourSann.graphic_num, so ourSann must not be null.
        super(mainApp.getFrame(), panel, modal, ourSann);
        this.mainApp = mainApp;
    	AssetManager assets = AssetManager.getInstance();
    	setTitle(assets.getString("global-annotation-properties.title", 
    		"Global Annotation Properties"));
    }
    
    public void updateValues()
    {
        if (colorFrame == null || lineFrame == null || fontFrame == null || Sann == null)
        {
            return;
        }

        // read default values from the configuration
        AnnotationProperties defaultAnnProps = this.mainApp.getConfig().getDefaultAnnotationProperties();

        // When no defaults are configured, the annotation's ann_* values seed the controls
        // instead.
        if (defaultAnnProps == null)
        {
            // Set the foreground, background colors
            colorFrame.setForeColor(Sann.ann_fred, Sann.ann_fgreen, Sann.ann_fblue);
            colorFrame.setBackColor(Sann.ann_bred, Sann.ann_bgreen, Sann.ann_bblue);

            // set the line width
            lineFrame.setLineSize(Sann.ann_line_width);

            // set the font options
            fontFrame.setFontFace(Sann.ann_font_name);
            fontFrame.setFontSize(Sann.ann_font_height);
        }
        else
        {
            // default values read from the configuration
            colorFrame.setForeColor(defaultAnnProps.getForegroundColor().getRed(), 
                defaultAnnProps.getForegroundColor().getGreen(), 
                defaultAnnProps.getForegroundColor().getBlue());
            colorFrame.setBackColor(defaultAnnProps.getBackgroundColor().getRed(), 
                defaultAnnProps.getBackgroundColor().getGreen(), 
                defaultAnnProps.getBackgroundColor().getBlue());
            lineFrame.setLineSize(defaultAnnProps.getLineWeight());
            fontFrame.setFontFace(defaultAnnProps.getFontFace());
            fontFrame.setFontSize(defaultAnnProps.getFontSize());
        }
    }
    
    public void applyValues()
    {
        if (colorFrame == null || lineFrame == null || fontFrame == null || Sann == null)
        {
            return;
        }

        // The controls supply every value except the fourth argument, which is always false here.
        AnnotationProperties defaultAnnProps = new AnnotationProperties(
            colorFrame.getForeColor(),
            colorFrame.getBackColor(),
            fontFrame.getFontFace(),
            false,
            fontFrame.getFontSize(),
            lineFrame.getLineSize());
        
        // The values are stored only in the configuration; no field of Sann is written.
        this.mainApp.getConfig().setDefaultAnnotationProperties(defaultAnnProps);
        imagePanel.repaint();
    }
}
