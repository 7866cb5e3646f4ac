package com.quanelix.office.officex.xlsx.parse;

import java.awt.Color;
import java.util.ArrayList;

public class XlsxIndexedColors {
    /**
     * This is the default 64-entry indexed palette. The position in the array is the color index,
     * so the order of entries must not change.
     */
    private final Color[] defaultColors = new Color[]{
            new Color(0x000000), //< Black
            new Color(0xFFFFFF), //< White
            new Color(0xFF0000), //< Red
            new Color(0x00FF00), //< Green
            new Color(0x0000FF), //< Blue
            new Color(0xFFFF00), //< Yellow
            new Color(0xFF00FF), //< Magenta
            new Color(0x00FFFF), //< Cyan
            new Color(0x000000), //< Black
            new Color(0xFFFFFF), //< White
            new Color(0xFF0000), //< Red
            new Color(0x00FF00), //< Green
            new Color(0x0000FF), //< Blue
            new Color(0xFFFF00), //< Yellow
            new Color(0xFF00FF), //< Magenta
            new Color(0x00FFFF), //< Cyan
            new Color(0x800000), //< Dark Red
            new Color(0x008000), //< Dark Green
            new Color(0x000080), //< Dark Blue
            new Color(0x808000), //< Dark Yellow
            new Color(0x800080), //< Dark Magenta
            new Color(0x008080), //< Teal
            new Color(0xC0C0C0), //< Light Gray
            new Color(0x808080), //< Grey
            new Color(0x9999FF), //< Periwinkle
            new Color(0x993366), //< Plum
            new Color(0xFFFFCC), //< Ivory
            new Color(0xCCFFFF), //< Lavender
            new Color(0x660066), //< Purple
            new Color(0xFF8080), //< Coral
            new Color(0x0066CC), //< Ocean Blue
            new Color(0xCCCCFF), //< Ice Blue
            new Color(0x000080), //< Dark Blue
            new Color(0xFF00FF), //< Pink
            new Color(0xFFFF00), //< Yellow
            new Color(0x00FFFF), //< Turquoise
            new Color(0x800080), //< Violet
            new Color(0x800000), //< Dark Red
            new Color(0x008080), //< Teal
            new Color(0x0000FF), //< Blue
            new Color(0x00CCFF), //< Sky Blue
            new Color(0xCCFFFF), //< Light Turquoise
            new Color(0xCCFFCC), //< Light Green
            new Color(0xFFFF99), //< Light Yellow
            new Color(0x99CCFF), //< Pale Blue
            new Color(0xFF99CC), //< Rose
            new Color(0xCC99FF), //< Lavender
            new Color(0xFFCC99), //< Tan
            new Color(0x3366FF), //< Light Blue
            new Color(0x33CCCC), //< Aqua
            new Color(0x99CC00), //< Lime
            new Color(0xFFCC00), //< Gold
            new Color(0xFF9900), //< Light Orange
            new Color(0xFF6600), //< Orange
            new Color(0x666699), //< Blue-Gray
            new Color(0x969696), //< Gray-40
            new Color(0x003366), //< Dark Teal
            new Color(0x339966), //< Sea Green
            new Color(0x003300), //< Very Dark Green
            new Color(0x333300), //< Olive Green
            new Color(0x993300), //< Brown
            new Color(0x993366), //< Plum
            new Color(0x333399), //< Indigo
            new Color(0x333333), //< Gray-80
    };

    private boolean colorsOverridden = false;

    private ArrayList<Color> overrideColorList;

    public XlsxIndexedColors(){

    }
    /**
     * An empty list is ignored, so the default palette stays in use. The list is stored by
     * reference, not copied.
     */
    public void overrideColors(ArrayList<Color> colors){
        if(colors.size() > 0){
            this.colorsOverridden = true;
            overrideColorList = colors;
        }
    }

    /**
     * When overridden, only the override list's size counts, so indices 64 and above count only if
     * the override is that long. A negative index is reported as contained.
     */
    public boolean contains(int index){
        return colorsOverridden ? overrideColorList.size() > index  : defaultColors.length > index;
    }

    /**
     * An override list shorter than the index falls back to the default palette for 0 to 63.
     * Anything past both gives null. A negative index throws.
     */
    public Color get(int index){
        if(colorsOverridden && index < overrideColorList.size()){
            return overrideColorList.get(index);
        }

        if(index < 64){
            return defaultColors[index];
        }

        return null;
    }
}
