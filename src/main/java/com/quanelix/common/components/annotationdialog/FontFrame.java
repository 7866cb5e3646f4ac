/*
 * Lets the user pick a font face and a size from fixed lists in two combo boxes, laid out left to
 * right under a localized title. Both boxes hold strings; the sizes are decimal strings that are
 * converted to and from int.
 */
package com.quanelix.common.components.annotationdialog;

import com.quanelix.common.components.base.JFramedPanel;
import com.quanelix.common.utils.AssetManager;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 *  Panel for choosing a font face and size.
 */
public class FontFrame
    extends JFramedPanel
{
    private JComboBox chcFace;
    private JComboBox chcSize;

    private final static String[] FONT_NAMES =
    {
        "Helvetica", "Times New Roman", "Arial", "Courier", "Courier New"
    };
    
    private final static String[] FONT_SIZES =
    {
        "2",   "4",   "6",   "8",   "10",  "12",  "14",  "16",  "18",  "20",
        "24",  "28",  "32",  "40",  "48",  "64",  "72",  "80",  "88",  "96",
        "104", "112", "120", "128", "144", "160", "176"
    };

    /** Default constructor. */
    public FontFrame()
    {
        super("Font");
    	AssetManager assets = AssetManager.getInstance();
    	setTitle(assets.getString("font-properties.title", "Font"));

        FlowLayout layout = new FlowLayout();
        layout.setHgap(2);
        layout.setVgap(2);
        layout.setAlignment(FlowLayout.LEFT);
        setLayout(layout);
        
        JLabel lblFace = new JLabel(assets.getString("font-properties.face",
        	"Face") + ":");
        chcFace = new JComboBox(FONT_NAMES);
        chcFace.setPreferredSize(new Dimension(140, 20));
        JLabel lblSize = new JLabel(assets.getString("font-properties.size",
        	"Size") + ":");
        chcSize = new JComboBox(FONT_SIZES);

        add(lblFace);
        add(chcFace);
        add(lblSize);
        add(chcSize);
    }

    public String getFontFace()
    {
        return (String)chcFace.getSelectedItem();
    }

    /**
     * Null is ignored; otherwise surrounding spaces are trimmed before matching. Since the box is
     * not editable, a name not in FONT_NAMES leaves the current selection unchanged.
     */
    public void setFontFace(String face)
    {
        if (face == null)
            return;

        String fontName = new String(face.trim());
        chcFace.setSelectedItem(fontName);
    }

    public int getFontSize()
    {
        // The selected size string is parsed, so "12" gives 12.
        return (Integer.parseInt((String)chcSize.getSelectedItem()));
    }

    /**
     * Sizes are matched as text: 12 selects "12", while a size absent from FONT_SIZES, such as 11,
     * leaves the selection unchanged.
     */
    public void setFontSize(int size)
    {
        chcSize.setSelectedItem(String.valueOf(size));
    }
}
