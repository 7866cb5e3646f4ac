/*
 * Printer options panel with an extra "Print annotations" check box. The box starts checked, and
 * its label comes from the asset manager with an English fallback. The dialog reads the box
 * through isAnnotationEnabled.
 */
package com.quanelix.common.components.print;

import com.quanelix.common.utils.AssetManager;

import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.Font;

public class LayeredSnapServPrinterOptions extends PrinterOptions
{
    private static final Dimension DEFAULT_SIZE = new Dimension( new Dimension( 285, 75 ) );
    protected Checkbox chkAnn;

    private AssetManager mAssets = AssetManager.getInstance();

    public LayeredSnapServPrinterOptions(int defaultDPI)
    {
        super(defaultDPI);
        
        setPreferredSize( DEFAULT_SIZE );

        // The anonymous subclass fixes the box's preferred size at 150x20, whatever the length of
        // the label.
        chkAnn = new Checkbox( mAssets.getString("print-options.print-annotations.str", "Print annotations" ) )
        {
            public Dimension getPreferredSize()
            {
                return new Dimension( 150, 20 );
            }
        };

        chkAnn.setState( true );

        chkAnn.setFont( new Font( "Arial", Font.PLAIN, 11 ) );

        add( chkAnn );

    }

    public boolean isAnnotationEnabled()
    {
        return chkAnn.getState();
    }
}
