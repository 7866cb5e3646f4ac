/*
 * Character formatting for text: size, escapement, style flags, spacing, family, scale, weight,
 * charset, pitch and foreground and background colors. The default constructor turns every style
 * flag except hidden off and sets size 0x18 (24), pitch 1 and scale 1, with foreground and
 * background colors. hidden, spacing and family keep Java's defaults of false and 0.
 */
package com.quanelix.office;

class FontSettings
{
    int           escapement;
    int           size;
    boolean       bold;
    boolean       italic;
    boolean       underline;
    boolean       strike;
    boolean       outline;     
    boolean       shadow;      
    boolean       smallCaps;
    boolean       allCaps;
    boolean       hidden;
    int           spacing;
    int           family;
    int           scale;
    int           weight;
    int           charset;
    int           pitch;
    ColorSettings color;
    ColorSettings background;

    FontSettings()
    {
        bold = false;
        italic = false;
        underline = false;
        strike = false;
        outline = false;
        shadow = false;
        smallCaps = false;
        allCaps = false;
        color = new ColorSettings(ColorSettings.foreground());
        background = new ColorSettings(ColorSettings.background());
        escapement = 0;
        size = 0x18;
        weight = 0;
        charset = 0;
        pitch = 1;
        scale = 1;
    }
    
    /**
     * Copies every field, but color and background are assigned by reference, so the copy and the
     * source share the same ColorSettings objects. Changing a color's contents through one shows
     * in the other, while assigning a new color to one field does not.
     */
    FontSettings(FontSettings copy) {
        this.bold = copy.bold;
        this.italic = copy.italic;
        this.underline = copy.underline;
        this.strike = copy.strike;
        this.outline = copy.outline;
        this.shadow = copy.shadow;
        this.smallCaps = copy.smallCaps;
        this.allCaps = copy.allCaps;
        this.hidden = copy.hidden;
        this.spacing = copy.spacing;
        this.family = copy.family;
        this.scale = copy.scale;
        this.color = copy.color;
        this.background = copy.background;
        this.escapement = copy.escapement;
        this.size = copy.size;
        this.weight = copy.weight;
        this.charset = copy.charset;
        this.pitch = copy.pitch;
    }
}
