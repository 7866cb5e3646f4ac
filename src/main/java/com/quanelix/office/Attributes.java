/*
 * Holds one mutable record of character, paragraph and frame formatting: font flags and size,
 * underline and strike kinds, spacing and margins, tab, border and frame values, four font slots,
 * and the fields that locate a text cell's characters. copy() produces a field-by-field duplicate,
 * so a caller can change the new record's values without touching the source's primitive fields.
 */
package com.quanelix.office;

import java.awt.Color;

class Attributes {
    boolean bold;
    int size;
    byte script;
    boolean italic;
    byte underline;
    byte strike;
    boolean caps;
    boolean smallCaps;
    boolean hidden;
    boolean outline;
    boolean shadow;
    boolean emboss;
    boolean imprint;
    boolean keepNext;
    boolean keepLines;
    boolean pageBreak;
    boolean justify;
    boolean rtl;
    boolean widow;
    boolean kerning;
    short indent;
    double spacing;
    short before;
    short after;
    short line;
    int leftMargin;
    int rightMargin;
    int firstLine;
    int tabs;
    int tabCount;
    int border;
    int shading;
    int frame;
    int frameWidth;
    int frameHeight;
    int wrap;
    int anchor;
    byte[] extra;
    int extraLength;
    /**
     * Starts as Color.black rather than null, so a fresh record already has a usable colour.
     */
    Color color = Color.black;
    /**
     * Each instance creates its own ByteQuad, but copy() hands this same object to the copy, so
     * after copying both records share it.
     */
    ByteQuad borderStyle = new ByteQuad();
    // the four font slots of a style; and for a text cell of a paragraph: its text, the file position, start and length of its characters, the character reached, the run font, and its flags
    short asciiFont;
    short highAnsiFont;
    short eastAsiaFont;
    short otherFont;
    short styleIndex;
    byte[] text;
    byte[] data;
    int fileOffset;
    int offset;
    int start;
    int length;
    int charIndex;
    int fontIndex;
    boolean fixed;
    boolean marked;
    boolean visible;
    boolean spaceBefore;
    boolean tabPositions;

    /**
     * Builds a new record and assigns every field in turn. Primitive values are duplicated. The
     * arrays extra, text and data, the Color and borderStyle are shared by reference, so writing
     * into one of those arrays or into borderStyle through the copy also changes the source. A
     * field added to the class must be added here as well, or copies will leave it at its default.
     */
    public Attributes copy() {
        Attributes result = new Attributes();
        result.bold = this.bold;
        result.size = this.size;
        result.script = this.script;
        result.italic = this.italic;
        result.underline = this.underline;
        result.strike = this.strike;
        result.caps = this.caps;
        result.smallCaps = this.smallCaps;
        result.hidden = this.hidden;
        result.outline = this.outline;
        result.shadow = this.shadow;
        result.emboss = this.emboss;
        result.imprint = this.imprint;
        result.keepNext = this.keepNext;
        result.keepLines = this.keepLines;
        result.pageBreak = this.pageBreak;
        result.justify = this.justify;
        result.rtl = this.rtl;
        result.widow = this.widow;
        result.kerning = this.kerning;
        result.indent = this.indent;
        result.spacing = this.spacing;
        result.before = this.before;
        result.after = this.after;
        result.line = this.line;
        result.leftMargin = this.leftMargin;
        result.rightMargin = this.rightMargin;
        result.firstLine = this.firstLine;
        result.tabs = this.tabs;
        result.tabCount = this.tabCount;
        result.border = this.border;
        result.shading = this.shading;
        result.frame = this.frame;
        result.frameWidth = this.frameWidth;
        result.frameHeight = this.frameHeight;
        result.wrap = this.wrap;
        result.anchor = this.anchor;
        result.extra = this.extra;
        result.extraLength = this.extraLength;
        result.color = this.color;
        result.borderStyle = this.borderStyle;
        result.asciiFont = this.asciiFont;
        result.highAnsiFont = this.highAnsiFont;
        result.eastAsiaFont = this.eastAsiaFont;
        result.otherFont = this.otherFont;
        result.styleIndex = this.styleIndex;
        result.text = this.text;
        result.data = this.data;
        result.fileOffset = this.fileOffset;
        result.offset = this.offset;
        result.start = this.start;
        result.length = this.length;
        result.charIndex = this.charIndex;
        result.fontIndex = this.fontIndex;
        result.fixed = this.fixed;
        result.marked = this.marked;
        result.visible = this.visible;
        result.spaceBefore = this.spaceBefore;
        result.tabPositions = this.tabPositions;
        return result;
    }
}
