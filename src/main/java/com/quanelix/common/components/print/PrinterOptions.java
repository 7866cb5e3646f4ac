/*
 * Panel offering four print quality choices that turns the chosen one into a DPI for printing. Its
 * labels come from AssetManager with English fallbacks. The qualities and dpi arrays are parallel,
 * so one combo box index picks both a label and a resolution.
 */
package com.quanelix.common.components.print;

import com.quanelix.common.components.base.JFramedPanel;
import com.quanelix.common.utils.AssetManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class PrinterOptions extends JFramedPanel
{
    private static final Dimension DEFAULT_SIZE = new Dimension(285, 50);
    
    private AssetManager mAssets = AssetManager.getInstance();
    
    protected JLabel lblResolution;
    protected JComboBox chcResolution;
    protected String[] qualities;
    /**
     * Index-aligned with qualities: Best 300, Better 250, Good 200, Fair 150; both arrays must
     * keep the same length and order.
     */
    protected int[] dpi = {300, 250, 200, 150};
    
    
    /** Creates a new instance of PrinterOptions */
    public PrinterOptions(int defaultDPI)
    {
        super("");
        
        setTitle(mAssets.getString("print-options.print-options-box.str", "Print Options"));
        
        lblResolution = new JLabel(mAssets.getString("print-options.quality-label.str", "Quality") + "  ");
        
        qualities = new String[]{mAssets.getString("print-options.quality-option.best.str", "Best"),
                                 mAssets.getString("print-options.quality-option.better.str", "Better"),
                                 mAssets.getString("print-options.quality-option.good.str", "Good"),
                                 mAssets.getString("print-options.quality-option.fair.str", "Fair")};
        
        chcResolution = new JComboBox(qualities);
        
        setPreferredSize(DEFAULT_SIZE);
        // init runs only after qualities and the combo box exist, since it indexes both.
        init(defaultDPI);
    }
    
    public String getQuality()
    {
        return qualities[chcResolution.getSelectedIndex()];
    }
    
    public int getDpi()
    {
        // Picking Good, for example, gives index 2 and returns 200.
        return dpi[chcResolution.getSelectedIndex()];
    }
    
    public void init(int defaultDPI)
    {
        FlowLayout layout = new FlowLayout();
        layout.setAlignment(FlowLayout.LEFT);
        layout.setHgap(10);
        setLayout(layout);
        
        // Only an exact DPI match changes the selection; a default such as 175 leaves the combo
        // box on its first item, Best, so getDpi returns 300.
        for(int x = 0; x < qualities.length; x++)
        {
            if(defaultDPI == dpi[x])
            {
                chcResolution.setSelectedIndex(x);
            }
        }
        
        lblResolution.setFont(new Font("Arial", Font.PLAIN, 11));

        add(lblResolution);
        add(chcResolution);
    }
    
    
}
