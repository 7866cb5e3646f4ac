/*
 * Carries the mutable state of a layout and drawing pass: pen position, fonts and colours,
 * Graphics2D targets and page images, header and footer layouts, paragraph and run formatting,
 * glyph and decode tables, and layout progress counters. The constructor sizes the fixed arrays
 * and creates the nested objects at a given resolution. copyInto moves this state into another
 * context in three ways: value objects go through their copy methods, drawing surfaces, fonts and
 * colours are shared by reference, and fixed int tables are written element by element into the
 * target's own arrays.
 */
package com.quanelix.office;

import Snow.Dib;
import Snow.SNBD_EXTSTREAM;
import Snow.Snowbnd;

import com.quanelix.rastermaster.SnowDocBuffer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * Rendering context: current position, fonts, colours, graphics targets,
 * page layouts and formatting state. copyInto copies this state into
 * another context.
 */
class RenderContext2
{

    /**
     * Dots per inch; the constructor builds the header and footer PageLayout defaults from it, and
     * copyInto passes it to copyScaled.
     */
    int resolution;
    int lineCount = 0;
    int column;
    int pageIndex = 0;
    int tabIndex;
    boolean flag = false;
    int counter = 0;
    boolean italicFlag;
    boolean boldFlag;
    boolean underlineFlag;
    int fontSize;

    double posX;
    double posY;
    double posZ;

    PointD padding = new PointD();
    PointD spacing = new PointD();
    PointD border = new PointD();
    PointD shadow = new PointD();
    Size pageSize = new Size();
    PointD pageOrigin = new PointD();

    int lineHeight;
    int lineWidth;
    int charWidth;
    int charHeight;

    Font font;
    Font boldFont;
    int textSize;
    Color textColor;
    Color fillColor;
    Color strokeColor;
    Color shadeColor;
    Color highlightColor;

    Graphics2D gfx;
    Graphics2D gfxAlt;
    Graphics2D gfxOverlay;
    Graphics2D gfxBack;

    BufferedImage pageImage;
    BufferedImage pageImageAlt;
    BufferedImage pageImageBack;
    SnowDocBuffer dataBuffer;

    /**
     * A fresh instance is made per context, but copyInto replaces the target's with the source's,
     * after which both refer to one object.
     */
    Snowbnd snowbnd = new Snowbnd();
    Dib dib;
    int dibIndex;

    boolean listActive;
    boolean isList;
    int listLevelIndex;

    Margins margins = new Margins();
    boolean inText;
    DecodeState shading = new DecodeState();
    /**
     * Null only until the constructor assigns both layouts; copyInto calls copyScaled on them
     * without a null check, so they must stay set on any context used as a source.
     */
    PageLayout headerLayout = null;
    PageLayout footerLayout = null;
    RenderState2 paragraphState = new RenderState2();

    Attributes cellState = new Attributes();
    boolean hasFill;
    boolean hasShadow;
    boolean hasStroke;
    int gap;
    int columnIndexB;
    Margins[] columnMargins;
    Margins leftMargin;
    Margins rightMargin;
    GraphicsState topBorder;
    GraphicsState bottomBorder;
    DecodeState pageShading;
    DecodeState lineShading;
    RenderState2 styleState;
    RenderState2 runState;
    int styleId;
    byte alignment;
    short verticalAlign;
    int indentA;
    int indentB;
    int indentC;
    int indentD;
    byte lineRule;
    boolean keepNext;
    int runX;
    int runY;
    int runWidth;
    int runHeight;
    int runDepth;
    Rectangle clipRect;
    int clipId;

    /**
     * Fixed at 32 entries; copyInto copies indices 0 to 31 into the target's own array, so neither
     * side may be shorter.
     */
    int[] palette = new int[32];
    Rectangle[] glyphBounds;

    double rotation;
    double skew;
    double zoom;
    int spaceBeforeB;
    int spaceAfterB;
    int firstLine;
    int hangingIndent;
    int tabStop;
    Size[] tabs;
    int tabCount;
    int tabIndexB;
    double scaleX;
    double scaleY;
    int hyphenWidth;
    int hyphenHeight;
    int kerning;
    int ligature;
    int widowControl;
    int orphanControl;
    boolean isBidi;
    int direction;
    int langId;
    int charSet;
    /**
     * charMap, charMapAlt and glyphCache here, with widths, decodeTable and decodeBuf, get lengths
     * 16, 16, 2048, 9, 16 and 64 from the constructor or their initialisers, and copyInto's loops
     * assume those lengths for both contexts.
     */
    int[] charMap;
    int[] charMapAlt;
    int[] glyphCache;
    int glyphCount;
    int glyphIndex;
    int fontFace;
    int fontWeight;
    int fontStyle;
    int fontFamily;
    int[] widths = new int[9];
    int ascent;
    int descent;
    int leading;
    Map fontTable;
    int fontSizeAlt;
    boolean fontFlag;
    /**
     * fontFace, ligature, fontSizeAlt, fontFlag and fontDecoder are not assigned by copyInto, so a
     * target keeps its own values for them.
     */
    GlyphCache fontDecoder;
    int decoderIndex;
    int[] decodeTable = new int[16];
    int decodeIndex;
    int[] decodeBuf = new int[64];

    // layout progress: where the text was last written, the current section, paragraph, frame
    // and group, heading numbers, page output and the line flags kept for stroked objects
    boolean active;
    boolean ready;
    boolean inHeader;
    boolean afterTab;
    boolean hasOutline;
    boolean mirrored;
    boolean startOfLine;
    int breakCount;
    int charCount;
    double columnLeft;
    double columnTop;
    double writtenX;
    double writtenY;
    double lineStartX;
    int continuedParagraph;
    int currentRowHeightEm;
    int currentSection;
    int previousSection;
    int lastSection;
    int lastPage;
    int dpi;
    Range2 frame = new Range2();
    int frameIndex;
    /**
     * 32 slots that the constructor fills with empty Size objects, so copyInto can call copy on
     * each source slot without a null check.
     */
    Size[] frameSizes = new Size[32];
    int groupCount;
    int groupStart;
    int groupEnd;
    int groupLevel;
    int headingIndex;
    int[] headingNumbers = new int[9];
    int imageIndex;
    PointD lastPoint = new PointD();
    Size lineExtent = new Size();
    Size textExtent = new Size();
    int[] lineFlags = new int[9];
    Margins marginState = new Margins();
    int objectIndex;
    PointD offsets = new PointD();
    int pageOutput;
    RenderState2 previousParagraph = new RenderState2();
    GraphicsState savedTopBorder = new GraphicsState();
    int rangeBase;
    int scale;
    int spanHeight;

    /**
     * Neither set by the constructor nor copied by copyInto.
     */
    SNBD_EXTSTREAM extStream;

    /**
     * Stores the resolution and creates each nested object and array that copyInto later reads or
     * writes, so a freshly built context can serve as either the source or the target of a copy.
     */
    public RenderContext2(int entry) {
        resolution = entry;
        column = 0;
        padding = new PointD();
        spacing = new PointD();
        border = new PointD();
        shadow = new PointD();
        pageSize = new Size();
        pageOrigin = new PointD();
        clipRect = new Rectangle();
        margins = new Margins();
        footerLayout = new PageLayout(entry);
        headerLayout = new PageLayout(entry);
        columnIndexB = 0;
        // Only the array is created; its 32 slots stay null, and copyInto clones it as it is.
        columnMargins = new Margins[32];
        for (int i = 0; i < frameSizes.length; i++) {
            frameSizes[i] = new Size();
        }
        leftMargin = new Margins();
        rightMargin = new Margins();
        topBorder = new GraphicsState();
        bottomBorder = new GraphicsState();
        pageShading = new DecodeState();
        lineShading = new DecodeState();
        styleState = new RenderState2();
        runState = new RenderState2();
        styleId = -1;
        verticalAlign = 0;
        indentA = 0;
        indentB = 0;
        indentC = 0;
        indentD = 0;
        lineRule = 0;
        keepNext = false;
        runX = 0;
        runY = 0;
        runWidth = 0;
        runHeight = 0;
        runDepth = 0;
        clipId = 0;
        spaceBeforeB = 0;
        spaceAfterB = 0;
        firstLine = 0;
        hangingIndent = 0;
        tabStop = 0;
        rotation = 0;
        skew = 0;
        zoom = 0;
        tabCount = 0;
        // tabs and glyphBounds are filled with empty objects so each slot holds an instance before
        // any tab or glyph is recorded.
        tabs = new Size[32];
        for (int i = 0; i < 32; ++i) {
            tabs[i] = new Size();
        }
        glyphBounds = new Rectangle[128];
        for (int i = 0; i < 128; ++i) {
            glyphBounds[i] = new Rectangle();
        }
        tabIndexB = 0;
        scaleX = 0;
        scaleY = 0;
        hyphenWidth = 0;
        hyphenHeight = 0;
        kerning = 0;
        widowControl = 0;
        orphanControl = 0;
        isBidi = false;
        direction = 0;
        langId = 0;
        charSet = 0;
        charMap = new int[16];
        charMapAlt = new int[16];
        // The largest table at 2048 ints; copyInto copies all of it whatever glyphCount holds.
        glyphCache = new int[2048];
        glyphCount = 0;
        glyphIndex = 0;
        fontWeight = 0;
        fontStyle = 0;
        fontFamily = 0;
        for (int i = 0; i < 9; ++i) {
            widths[i] = 0;
        }
        ascent = 0;
        descent = 0;
        leading = 0;
        fontTable = null;
        fontSizeAlt = 0;
        fontFlag = false;
        fontDecoder = null;
        decoderIndex = 0;
        for (int i = 0; i < 16; ++i) {
            decodeTable[i] = 0;
        }
        decodeIndex = 0;
        for (int i = 0; i < 64; ++i) {
            decodeBuf[i] = 0;
        }
    }

    /**
     * Copies this context's state into the given context and returns it.
     */
    public RenderContext2 copyInto(RenderContext2 target) {
        // Fields not assigned below, including lineCount, pageIndex, tabIndex, counter, pageSize,
        // pageOrigin, paragraphState, styleState, runState, lineShading, leftMargin, rightMargin
        // and extStream, keep the target's own values, so a copy is not a full clone; the target
        // must come from the constructor so its fixed arrays exist at full length.
        target.column = this.column;

        target.boldFlag = this.boldFlag;
        target.italicFlag = this.italicFlag;
        target.underlineFlag = this.underlineFlag;
        target.fontSize = this.fontSize;

        target.posX = this.posX;
        target.posY = this.posY;
        target.posZ = this.posZ;

        // Position values go through copy() instead of plain assignment, unlike the scalar fields
        // around them.
        target.padding = this.padding.copy();
        target.spacing = this.spacing.copy();
        target.border = this.border.copy();
        target.shadow = this.shadow.copy();

        target.lineHeight = this.lineHeight;
        target.lineWidth = this.lineWidth;
        target.resolution = this.resolution;
        target.charWidth = this.charWidth;
        target.charHeight = this.charHeight;

        // Fonts and colours are assigned by reference, so both contexts hold the same objects.
        target.font = this.font;
        target.textSize = this.textSize;

        target.textColor = this.textColor;
        target.fillColor = this.fillColor;

        target.highlightColor = this.highlightColor;
        target.strokeColor = this.strokeColor;
        target.shadeColor = this.shadeColor;

        // Graphics targets, page images, the data buffer, snowbnd and dib are shared, so anything
        // either context draws afterwards lands on the same surfaces.
        target.gfx = this.gfx;
        target.gfxAlt = this.gfxAlt;
        target.gfxBack = this.gfxBack;
        target.gfxOverlay = this.gfxOverlay;

        target.pageImage = this.pageImage;
        target.pageImageAlt = this.pageImageAlt;
        target.pageImageBack = this.pageImageBack;
        target.dataBuffer = this.dataBuffer;

        target.snowbnd = this.snowbnd;
        target.dib = this.dib;
        target.dibIndex = this.dibIndex;

        target.listActive = this.listActive;
        target.isList = this.isList;
        target.listLevelIndex = this.listLevelIndex;

        // Margins.copy builds a new object with all nine values, so the target's margins can
        // change independently.
        target.margins = this.margins.copy();
        target.shading = this.shading.copy();

        // copyScaled returns separate PageLayout objects holding the same pixel values; this
        // context's resolution only feeds the constructor inside it.
        target.headerLayout = this.headerLayout.copyScaled(this.resolution);
        target.footerLayout = this.footerLayout.copyScaled(this.resolution);

        target.cellState = this.cellState.copy();
        target.hasFill = this.hasFill;
        target.hasShadow = this.hasShadow;
        target.hasStroke = this.hasStroke;

        target.footerLayout = this.footerLayout.copyScaled(this.resolution);
        target.headerLayout = this.headerLayout.copyScaled(this.resolution);
        target.columnIndexB = this.columnIndexB;
        // clone gives the target a new array of the same 32 references, so any Margins placed in
        // these slots are shared between the two contexts.
        target.columnMargins = this.columnMargins.clone();
        // Written into the target's existing palette array rather than replacing it, so its length
        // must be 32.
        for (int loop = 0; loop < 32; loop++)
            target.palette[loop] = this.palette[loop];
        // Copies references, so afterwards both contexts point at the same 128 Rectangle objects.
        for (int loop = 0; loop < 128; loop++)
            target.glyphBounds[loop] = this.glyphBounds[loop];
        target.topBorder = this.topBorder.copy();
        target.bottomBorder = this.bottomBorder.copy();

        target.pageShading = this.pageShading.copy();
        target.styleId = this.styleId;

        target.alignment = this.alignment;
        target.verticalAlign = this.verticalAlign;

        target.indentA = this.indentA;
        target.indentB = this.indentB;
        target.indentC = this.indentC;
        target.indentD = this.indentD;

        target.lineRule = this.lineRule;
        target.keepNext = this.keepNext;

        target.runX = this.runX;
        target.runY = this.runY;
        target.runWidth = this.runWidth;
        target.runHeight = this.runHeight;
        target.runDepth = this.runDepth;

        // Rectangle.clone makes a separate rectangle, so moving the target's clip leaves this one
        // unchanged.
        target.clipRect = (Rectangle) this.clipRect.clone();
        target.clipId = this.clipId;

        target.spaceBeforeB = this.spaceBeforeB;
        target.spaceAfterB = this.spaceAfterB;
        target.firstLine = this.firstLine;
        target.hangingIndent = this.hangingIndent;
        target.tabStop = this.tabStop;
        target.rotation = this.rotation;
        target.skew = this.skew;
        target.zoom = this.zoom;
        // Array-only clone: the 32 Size entries are shared, so editing a tab's size affects both
        // contexts.
        target.tabs = this.tabs.clone();
        target.tabCount = this.tabCount;
        target.tabIndexB = this.tabIndexB;
        target.scaleX = this.scaleX;
        target.scaleY = this.scaleY;
        target.hyphenWidth = this.hyphenWidth;
        target.hyphenHeight = this.hyphenHeight;
        target.kerning = this.kerning;
        target.widowControl = this.widowControl;
        target.orphanControl = this.orphanControl;
        target.isBidi = this.isBidi;
        target.direction = this.direction;
        target.langId = this.langId;
        target.charSet = this.charSet;
        // Int tables are copied element by element into arrays the target already owns.
        for (int loop = 0; loop < 16; loop++)
            target.charMap[loop] = this.charMap[loop];
        for (int loop = 0; loop < 16; loop++)
            target.charMapAlt[loop] = this.charMapAlt[loop];
        for (int loop = 0; loop < 2048; loop++)
            target.glyphCache[loop] = this.glyphCache[loop];
        target.glyphCount = this.glyphCount;
        target.glyphIndex = this.glyphIndex;
        target.fontWeight = this.fontWeight;
        target.fontStyle = this.fontStyle;
        target.fontFamily = this.fontFamily;
        for (int loop = 0; loop < 9; loop++)
            target.widths[loop] = this.widths[loop];
        target.descent = this.descent;
        target.leading = this.leading;
        target.ascent = this.ascent;
        target.fontTable = this.fontTable;
        target.decoderIndex = this.decoderIndex;
        for (int loop = 0; loop < 16; loop++)
            target.decodeTable[loop] = this.decodeTable[loop];
        target.decodeIndex = this.decodeIndex;
        for (int loop = 0; loop < 64; loop++)
            target.decodeBuf[loop] = this.decodeBuf[loop];
        // layout progress
        target.active = this.active;
        target.ready = this.ready;
        target.inHeader = this.inHeader;
        target.afterTab = this.afterTab;
        target.hasOutline = this.hasOutline;
        target.mirrored = this.mirrored;
        target.startOfLine = this.startOfLine;
        target.breakCount = this.breakCount;
        target.charCount = this.charCount;
        target.columnLeft = this.columnLeft;
        target.columnTop = this.columnTop;
        target.writtenX = this.writtenX;
        target.writtenY = this.writtenY;
        target.lineStartX = this.lineStartX;
        target.continuedParagraph = this.continuedParagraph;
        target.currentRowHeightEm = this.currentRowHeightEm;
        target.currentSection = this.currentSection;
        target.previousSection = this.previousSection;
        target.lastSection = this.lastSection;
        target.lastPage = this.lastPage;
        target.dpi = this.dpi;
        // A fresh Range2 is built and only its start and end are taken across.
        target.frame = new Range2();
        target.frame.start = this.frame.start;
        target.frame.end = this.frame.end;
        target.frameIndex = this.frameIndex;
        // Loops over this context's frameSizes length and overwrites each target slot with a copy,
        // so the target's array must be at least as long.
        for (int i = 0; i < this.frameSizes.length; i++) {
            target.frameSizes[i] = this.frameSizes[i].copy();
        }
        target.groupCount = this.groupCount;
        target.groupStart = this.groupStart;
        target.groupEnd = this.groupEnd;
        target.groupLevel = this.groupLevel;
        target.headingIndex = this.headingIndex;
        // Cloned int arrays are independent, so heading numbers or line flags changed later in
        // either context do not reach the other.
        target.headingNumbers = this.headingNumbers.clone();
        target.imageIndex = this.imageIndex;
        target.lastPoint = this.lastPoint.copy();
        target.lineExtent = this.lineExtent.copy();
        target.textExtent = this.textExtent.copy();
        target.lineFlags = this.lineFlags.clone();
        target.marginState = this.marginState.copy();
        target.objectIndex = this.objectIndex;
        target.offsets = this.offsets.copy();
        target.pageOutput = this.pageOutput;
        target.previousParagraph = this.previousParagraph.copy();
        target.savedTopBorder = this.savedTopBorder.copy();
        target.rangeBase = this.rangeBase;
        target.scale = this.scale;
        target.spanHeight = this.spanHeight;
        return target;
    }

}
