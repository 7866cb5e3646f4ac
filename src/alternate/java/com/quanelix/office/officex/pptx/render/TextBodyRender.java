/*
 * Lays out a presentation text body as positioned lines and characters inside a shape's box. A
 * constructor records the box and calls layoutBody, which sets the text scale, insets and list
 * styles, then walks each paragraph's runs and fields. Each character gets its own font and color
 * and is fed to addChar, which gathers text characters into a pending Word and passes words,
 * spaces, tabs and line ends to fitLineContent for wrapping. fitLine aligns each finished line,
 * applies line spacing and appends it to the paragraph. The cursor, current line, pending content
 * and spacing fields are shared across these calls, so the order matters, and vertical alignment
 * runs last, once every paragraph has its position.
 */
package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.docx.parse.paragraph.DocxInd;
import com.quanelix.office.officex.docx.parse.paragraph.DocxTab;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Character;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.Margin;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.layout.Paragraph;
import com.quanelix.office.officex.layout.SpaceCharacter;
import com.quanelix.office.officex.layout.TabCharacter;
import com.quanelix.office.officex.layout.TextCharacter;
import com.quanelix.office.officex.layout.Word;
import com.quanelix.office.officex.pptx.parse.PptxTheme;
import com.quanelix.office.officex.pptx.parse.fills.SolidFill;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;
import com.quanelix.office.officex.pptx.parse.shapes.TextBody;
import com.quanelix.office.officex.pptx.parse.shapes.TextBodyProperties;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.parse.text.ParagraphProperties;
import com.quanelix.office.officex.pptx.parse.text.PptxParagraph;
import com.quanelix.office.officex.pptx.parse.text.runs.Field;
import com.quanelix.office.officex.pptx.parse.text.runs.LineBreak;
import com.quanelix.office.officex.pptx.parse.text.runs.PptxRun;
import com.quanelix.office.officex.pptx.parse.text.runs.RunProperties;
import com.quanelix.office.officex.pptx.parse.text.runs.TextFont;
import com.quanelix.office.officex.pptx.parse.text.runs.TextRun;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Extends OfficeContainer and drives its inherited cursor position, current line, pending line
 * content and current paragraph directly.
 */
public class TextBodyRender extends OfficeContainer {
    /**
     * Multiplier applied to every run font size in createRunFont; 1 unless the body properties
     * give a scale.
     */
    private float fontFraction;
    /**
     * Fraction removed from each line's vertical advance in applyLineSpacing; 0 means no
     * reduction.
     */
    private float lineSpaceReduction;
    /**
     * Font of the most recently created character. A typeface of "inherit" takes its name from
     * this font, the closing newline of a paragraph uses it, and symbol mapping reads its name.
     */
    private OfficeFont currFont;
    private Color currFontColor;
    /**
     * Left margin of the current paragraph. It is only overwritten when a paragraph defines
     * marginLeft, so otherwise the previous paragraph's value carries over, starting from 0.
     */
    private float currParLeftMargin;
    /**
     * One of the anchor values; "ctr" and "b" have their own handling and any other value aligns
     * to the top.
     */
    private String verticalAlignment;
    private TextBodyProperties bodyProperties;
    /**
     * Recomputed per paragraph; true unless noBullet is explicitly true.
     */
    private boolean bulletEnabled;
    private ArrayList<OfficeFont> defaultRunProperties;
    private PptxPageRenderInfo renderInfo;
    /**
     * Resolves the effective paragraph and run properties from the master levels, the body's list
     * styles and the current paragraph and run.
     */
    private PptxActiveStyle activeStyle;
    private PptxTheme docTheme;
    /**
     * Spacing strings are either a percentage such as "150%" or a plain number, parsed in
     * applyLineSpacing.
     */
    private String beforeSpacing;
    private String afterSpacing;
    private String lineSpacing;
    /**
     * Space-after value kept from a line ending in a NewLineCharacter and consumed by the next
     * paragraph's first line, where it competes with that paragraph's space-before.
     */
    private float previousSpaceAfter;
    private PptxSlide slide;
    /**
     * True while the current line holds no Word yet. fitLineContent only splits an overflowing
     * word while this is set.
     */
    private boolean atLineStart;


    public float getFontFraction() {
        return fontFraction;
    }
    public void setFontFraction(float fontFraction) {
        this.fontFraction = fontFraction;
    }
    public float getLineSpaceReduction() {
        return lineSpaceReduction;
    }
    public void setLineSpaceReduction(float lineSpaceReduction) {
        this.lineSpaceReduction = lineSpaceReduction;
    }
    public float getCurrParLeftMargin() {
        return currParLeftMargin;
    }
    public void setCurrParLeftMargin(float currParLeftMargin) {
        this.currParLeftMargin = currParLeftMargin;
    }
    public PptxTheme getDocTheme() {
        return docTheme;
    }
    public void setDocTheme(PptxTheme docTheme) {
        this.docTheme = docTheme;
    }
    public OfficeFont getCurrFont() {
        return currFont;
    }
    public void setCurrFont(OfficeFont currFont) {
        this.currFont = currFont;
    }
    public Color getCurrFontColor() {
        return currFontColor;
    }
    public void setCurrFontColor(Color currFontColor) {
        this.currFontColor = currFontColor;
    }
    public String getVerticalAlignment() {
        return verticalAlignment;
    }
    public void setVerticalAlignment(String verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }
    public ArrayList<OfficeFont> getDefaultRunProperties() {
        return defaultRunProperties;
    }
    public void setDefaultRunProperties(ArrayList<OfficeFont> defaultRunProperties) {
        this.defaultRunProperties = defaultRunProperties;
    }

    /**
     * Takes the box from the shape's transform offset and extents and uses the supplied master
     * paragraph levels for style resolution.
     */
    public TextBodyRender(PptxShape shape, PptxPageRenderInfo renderInfo, ArrayList<ParagraphProperties> masterStyles, PptxSlide slide){
        this.slide = slide;
        Point position = new Point();
        Point size = new Point();
        // A missing transform, offset or extents leaves the freshly built default Point in place
        // for that value.
        if(shape.shapeProps != null && shape.shapeProps.getTransform() != null){
            if(shape.shapeProps.getTransform().offset != null){
                position = shape.shapeProps.getTransform().offset.copy();
            }
            if(shape.shapeProps.getTransform().extents != null){
                size = shape.shapeProps.getTransform().extents.copy();
            }
        }
        layoutBody(shape.textBody, renderInfo, position, size, masterStyles);
    }

    /**
     * Lays out a bare text body with nine empty paragraph levels as masters, matching the nine
     * entries used for list styles when a body has none.
     */
    public    TextBodyRender(TextBody shape, PptxPageRenderInfo renderInfo, Point position, Point size){
        ArrayList<ParagraphProperties> defaultPars = new ArrayList<>();
        for(int i = 0; i < 9; i++) defaultPars.add(new ParagraphProperties());
        layoutBody(shape,renderInfo,position,size,defaultPars);
    }

    /**
     * Order matters: width and height must be set before insets and layout because wrapping reads
     * them, and the scale must be set before layout because createRunFont reads the font fraction.
     */
    private void layoutBody(TextBody shape, PptxPageRenderInfo renderInfo, Point position, Point size, ArrayList<ParagraphProperties> masterStyles){
        this.renderInfo = renderInfo;
        bodyProperties = shape.properties;
        setDocTheme(renderInfo.getTheme());

        activeStyle = new PptxActiveStyle();
        activeStyle.setMasterSlideParagraphLevels(masterStyles);
        setWidth(size.getX());
        setHeight(size.getY());
        setCurrParLeftMargin(0);

        // Must run before layoutParagraphs, since every run font is built with the fraction set
        // here.
        applyBodyScale();
        initVerticalAlignment();
        setPosition(position.copy());
        setInsetMargins();
        setListStyles(shape);
        layoutParagraphs(shape.getParagraphs());
        // Runs last because it moves finished paragraphs, which only have positions after layout.
        alignVertically();
    }
    /**
     * Resets to no scaling, then applies any body values. For example, scaled 0.85 draws 20-point
     * text at 17 points, and a reduction of 0.2 keeps 80 percent of each line advance.
     */
    private void applyBodyScale(){
        setFontFraction(1);
        setLineSpaceReduction(0);
        if(bodyProperties != null){
            if(bodyProperties.scaled != null)
                setFontFraction(bodyProperties.scaled);
            if(bodyProperties.lineSpaceReduction != null)
                setLineSpaceReduction(bodyProperties.lineSpaceReduction);
        }
    }
    /**
     * Defaults to top alignment when there are no body properties or no anchor.
     */
    private void initVerticalAlignment(){
        setVerticalAlignment("t");
        if(bodyProperties != null && bodyProperties.anchor != null){
            setVerticalAlignment(bodyProperties.anchor);
        }
    }
    /**
     * Each inset comes from the body properties when present and otherwise from a fixed EMU value
     * converted at the render resolution. The top and bottom default is half the left and right
     * default.
     */
    private void setInsetMargins(){
        Margin margin = new Margin();
        if(bodyProperties.leftInset != null){
            margin.setLeft(bodyProperties.leftInset);
        }else{
            float defaultLeft = OfficeHelper.emusToPixf(91440, renderInfo.getResolution());
            margin.setLeft(defaultLeft);
        }
        if(bodyProperties.rightInset != null){
            margin.setRight(bodyProperties.rightInset);
        }else{
            float defaultRight = OfficeHelper.emusToPixf(91440, renderInfo.getResolution());
            margin.setRight(defaultRight);
        }
        if(bodyProperties.topInset != null){
            margin.setTop(bodyProperties.topInset);
        }else{
            float defaultTop = OfficeHelper.emusToPixf(45720, renderInfo.getResolution());
            margin.setTop(defaultTop);
        }
        if(bodyProperties.bottomInset != null){
            margin.setBottom(bodyProperties.bottomInset);
        }else{
            float defaultBottom = OfficeHelper.emusToPixf(45720, renderInfo.getResolution());
            margin.setBottom(defaultBottom);
        }
        setMargins(margin);
    }
    /**
     * Without body list styles, nine null entries are installed so level lookups still have an
     * array to index.
     */
    private void setListStyles(TextBody shape){
        if(shape.listStyles != null){
            activeStyle.setCurrListStyles(shape.listStyles);
        }else{
            activeStyle.setCurrListStyles(new ParagraphProperties[9]);
        }
    }
    /**
     * Anchors other than "ctr" and "b", including the default "t", fall through to top alignment.
     */
    private void alignVertically(){
        if (getVerticalAlignment().equals("ctr")) {
            alignCenterVertically();
        } else {
            if (getVerticalAlignment().equals("b")) {
                alignBottomVertically();
            } else {
                alignTopVertically();
            }
        }
    }


    /**
     * Centers the block between the top and bottom insets. Example: height 200, insets 10 and 10,
     * text from y 0 to 100: available 180, free 80, offset 40, so dY = 40 + 10 - 0 = 50 and the
     * text spans 50 to 150. An empty body is left untouched.
     */
    @Override
    protected void alignCenterVertically() {
        float startOffset = 0;
        ArrayList<Paragraph> pars = getParagraphs();
        Paragraph startPar = null;
        if (pars.size() > 0) {
            startPar = (Paragraph) pars.get(0);
            float topBaseLine = startPar.getPosition().getY();
            Paragraph endPar = (Paragraph) pars.get(pars.size() - 1);
            float bottomBaseLine = endPar.getPosition().getY() + endPar.getHeight();
            float diff = bottomBaseLine - topBaseLine;
            float availableHeight = getHeight() - getMargins().getTop() - getMargins().getBottom();
            float freeArea = availableHeight - diff;
            startOffset = freeArea / 2;
            // dY is measured against the first paragraph's current y, so the block lands correctly
            // wherever layout left it.
            float dY = startOffset + getMargins().getTop() - startPar.getPosition().getY();
            Point move = new Point(0, dY);
            for (Paragraph par : pars) {
                par.move(move);
            }
        }
    }

    /**
     * Shifts every paragraph by the same amount so the first paragraph starts at the top inset,
     * keeping the spacing between paragraphs.
     */
    @Override
    protected void alignTopVertically() {
        float startOffset = 0;
        ArrayList<Paragraph> pars = getParagraphs();
        if (pars.size() > 0) {
            Paragraph startPar = (Paragraph) pars.get(0);
            startOffset = getMargins().getTop();
            float dY = startOffset - startPar.getPosition().getY();
            Point move = new Point(0, dY);
            for (Paragraph par : pars) {
                par.move(move);
            }
        }
    }

    /**
     * Moves the block so the last line's y plus its descent sits on the bottom inset. Example:
     * height 200, bottom inset 10, last line at y 150 with descent 5 gives dY = 190 - 155 = 35.
     */
    @Override
    protected void alignBottomVertically() {
        ArrayList<Paragraph> pars = getParagraphs();
        if (pars.size() > 0) {
            Paragraph endPar = (Paragraph) pars.get(pars.size() - 1);
            // If the last paragraph has no lines, nothing is moved.
            if (endPar.lines.size() > 0) {
                Line endLine = (Line) endPar.lines.get(endPar.lines.size() - 1);
                float bottomBaseLine = endLine.getPosition().getY() + endLine.getDescendingHeight();
                float parBottom = getHeight() - getMargins().getBottom();
                float dY = parBottom - bottomBaseLine;
                Point move = new Point(0, dY);
                for (Paragraph par : pars) {
                    par.move(move);
                }
            }
        }
    }

    /**
     * Builds each paragraph in turn: resolve its properties, create the layout paragraph, emit an
     * optional bullet and tab, then emit every character of its runs and fields. A final newline
     * closes the paragraph.
     */
    private void layoutParagraphs(ArrayList<PptxParagraph> pars) {
        RunProperties currRun = null;
        // Seeds the current font so "inherit" and an empty paragraph's closing newline have a font
        // before any run is seen.
        currFont = createDefaultFont();

        for (PptxParagraph par : pars) {
            activeStyle.setCurrParagraph(par);
            ParagraphProperties currProperties = activeStyle.getParProps();
            currParagraph = createParagraph(currProperties);
            bulletEnabled = currProperties.noBullet == null || !currProperties.noBullet.booleanValue();

            for (TextRun rn : par.getContent()) {
                if (rn instanceof PptxRun) {
                    PptxRun run = (PptxRun) rn;
                    activeStyle.setCurrRun(run);
                    currRun = activeStyle.getRunProps();
                    // The bullet is emitted only when the paragraph's first content item is a
                    // PptxRun. A paragraph that starts with a Field or LineBreak gets no bullet.
                    if (par.getContent().indexOf(rn) == 0 && bulletEnabled && currProperties.bulletCharacter != null) {
                        // The bullet is styled from a copy of the first run's properties, so
                        // underline, hyperlink and the bullet color and font overrides do not
                        // affect the run's own text.
                        RunProperties bulletRun = currRun.copy();
                        bulletRun.underline = null;
                        bulletRun.hyperlink = false;
                        if (currProperties.bulletColor != null) {
                            SolidFill fill = new SolidFill();
                            fill.setColor(currProperties.bulletColor.copy());
                            bulletRun.fill = fill;
                        }
                        // A bullet typeface replaces both the Latin and complex-script typefaces,
                        // so the bullet uses it whichever character class createRunFont picks.
                        if (currProperties.bulletFont != null && currProperties.bulletFont.typeface != null) {
                            if (bulletRun.latinFont == null)
                                bulletRun.latinFont = new TextFont();
                            if (bulletRun.complexScriptFont == null)
                                bulletRun.complexScriptFont = new TextFont();
                            bulletRun.latinFont.typeface = currProperties.bulletFont.typeface;
                            bulletRun.complexScriptFont.typeface = currProperties.bulletFont.typeface;
                        }
                        char bullet = (char) currProperties.bulletCharacter.charValue();
                        currFontColor = getRunColor(bulletRun);
                        currFont = createRunFont(bulletRun, bullet);
                        TextCharacter bulletChar = new TextCharacter(bullet, getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont));
                        addChar(bulletChar);
                        // A tab with one default stop follows the bullet, so the text after it
                        // starts at the next tab position.
                        ArrayList tabObjs = new ArrayList<>();
                        DocxTab bulletTab = new DocxTab();
                        tabObjs.add(bulletTab);
                        TabCharacter tab = new TabCharacter(getCurrPosition(), currFont, FontHelper.getFontMetrics(currFont.javaFont), currFontColor, this, tabObjs, currProperties.defaultTabSize.floatValue());
                        addChar(tab);
                        // Re-set after the bullet and tab so the first word still counts as line
                        // start and can be split if it overflows.
                        atLineStart = true;
                    }
                    // Run color is set once per run; only the font is rebuilt per character.
                    currFontColor = getRunColor(currRun);
                    if (run.content != null) {
                        // The uppercase text is written back into the run, so the parsed content
                        // itself changes.
                        if (currRun.capitalization != null && currRun.capitalization.equals("all")) {
                            run.content = run.content.toUpperCase();
                        }
                        Character ch = null;

                        for (int i = 0; i < run.content.length(); i++) {
                            char c = run.content.charAt(i);
                            // Fonts are built per character because the character class decides
                            // whether the Latin, complex-script or East Asian typeface applies.
                            currFont = createRunFont(currRun, c);
                            // CR and LF both end the line at that point; each one produces its own
                            // NewLineCharacter.
                            if (c == '\r' || c == '\n') {
                                ch = new NewLineCharacter(getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont));
                            } else if (c == ' ') {
                                ch = new SpaceCharacter(getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont));
                            } else if (c == '\t') {
                                // A tab in the text gets a single default stop and the paragraph's
                                // default tab size, which createParagraph guarantees is set.
                                ArrayList tabStops = new ArrayList<>();
                                DocxTab tab = new DocxTab();
                                tabStops.add(tab);
                                ch = new TabCharacter(getCurrPosition(), currFont, FontHelper.getFontMetrics(currFont.javaFont), currFontColor, this, tabStops, currProperties.defaultTabSize.floatValue());
                            } else {
                                ch = new TextCharacter(c, getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont));
                            }

                            if (ch != null)
                                addChar(ch);

                            ch = null;
                        }
                    }
                } else if (rn instanceof Field) {
                    // Fields follow the same per-character path as runs, but their text is
                    // computed first and no bullet is considered.
                    Field field = (Field) rn;
                    activeStyle.setCurrRun(field);
                    currRun = activeStyle.getRunProps();
                    currFontColor = getRunColor(currRun);
                    // The computed text overwrites the field's stored content, which is what the
                    // datetime fallback returns on a later layout.
                    field.content = getFieldText(field);
                    if (field.content != null) {
                        Character ch = null;

                        for (int i = 0; i < field.content.length(); i++) {
                            char c = field.content.charAt(i);
                            currFont = createRunFont(currRun, c);
                            if (c == '\r' || c == '\n') {
                                ch = new NewLineCharacter(getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont));
                            } else if (c == ' ') {
                                ch = new SpaceCharacter(getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont));
                            } else if (c == '\t') {
                                ArrayList tabStops = new ArrayList<>();
                                DocxTab tab = new DocxTab();
                                tabStops.add(tab);
                                ch = new TabCharacter(getCurrPosition(), currFont, FontHelper.getFontMetrics(currFont.javaFont), currFontColor, this, tabStops, currProperties.defaultTabSize.floatValue());
                            } else {
                                ch = new TextCharacter(c, getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont));
                            }

                            if (ch != null)
                                addChar(ch);

                            ch = null;
                        }
                    }
                } else {
                    // A line break flushes any pending word and closes the current line. When no
                    // line is open yet, the break has no effect.
                    if ((rn instanceof LineBreak) && currLine != null) {
                        if (currLineContent != null) {
                            fitLineContent(currLineContent);
                            currLineContent = null;
                        }
                        fitLine();
                    }
                }
            }
            // Every paragraph ends with a newline character, whose handling in addChar closes the
            // last line. fitParagraph then only adds the paragraph to the container.
            Character newLineChar = new NewLineCharacter(getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont));
            addChar(newLineChar);
            fitParagraph();
        }
    }

    /**
     * Fields without a type keep their stored content. Slide number and date or time fields are
     * computed at render time, and any other type returns the stored content.
     */
    private String getFieldText(Field field) {
        if (field.getType() == null) return field.content;
        String fieldType = field.getType();
        String res = "";
        if (fieldType.equals("slidenum")) {
            // The page number is zero-based, so page 0 shows "1".
            res = res + (renderInfo.getPageNum() + 1);
        } else if (fieldType.contains("datetime")) {
            DateFormat dateFormat = null;
            Date date = new Date();
            // A bare "datetime" uses Date.toString rather than a pattern. SimpleDateFormat
            // patterns use the default locale and time zone.
            if (fieldType.equals("datetime")) return date.toString();
            // The format number follows the eight characters of "datetime", so "datetime4" uses
            // format 4. A suffix that is not a number shows the field's stored content.
            // Numbers outside 1 to 13 use an empty pattern and produce an empty string.
            int format;
            try {
                format = Integer.parseInt(fieldType.substring(8));
            } catch (NumberFormatException e) {
                return field.content;
            }
            switch (format) {
                case 1:
                    dateFormat = new SimpleDateFormat("M/d/yyyy");
                    break;
                case 2:
                    dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
                    break;
                case 3:
                    dateFormat = new SimpleDateFormat("d MMMM yyyy");
                    break;
                case 4:
                    dateFormat = new SimpleDateFormat("MMMM d, yyyy");
                    break;
                case 5:
                    dateFormat = new SimpleDateFormat("d-MMM-yy");
                    break;
                case 6:
                    dateFormat = new SimpleDateFormat("MMMM yy");
                    break;
                case 7:
                    dateFormat = new SimpleDateFormat("MMM-yy");
                    break;
                case 8:
                    dateFormat = new SimpleDateFormat("M/d/yyyy hh:mm a");
                    break;
                case 9:
                    dateFormat = new SimpleDateFormat("M/d/yyyy hh:mm:ss a");
                    break;
                case 10:
                    // Patterns with kk use hours 1 to 24, so the midnight hour shows as 24;
                    // patterns with hh use 1 to 12 with a marker.
                    dateFormat = new SimpleDateFormat("kk:mm");
                    break;
                case 11:
                    dateFormat = new SimpleDateFormat("kk:mm:ss");
                    break;
                case 12:
                    dateFormat = new SimpleDateFormat("hh:mm a");
                    break;
                case 13:
                    dateFormat = new SimpleDateFormat("hh:mm:ss a");
                    break;
                default:
                    dateFormat = new SimpleDateFormat("");
            }
            res = res + dateFormat.format(date);
        } else {
            res = field.content;
        }
        return res;
    }

    /**
     * Replaces a character the current font cannot draw with a displayable code point, chosen from
     * the font name and the character's low byte. Unmatched bytes fall back to a bullet, except in
     * the last branch, where they are kept.
     */
    private char mapSymbolChar(String name, char ch) {
        // Only the low 8 bits are compared, so a character above 255 matches the same case as its
        // low byte.
        byte chByte = (byte) ch;
        int lowByte = chByte & 0xFF;
        // Substring tests make the first two branches independent of the name's first letter.
        // Branches are tried in order, and only the third needs an exact name.
        if (name.contains("ingdings")) {
            switch (lowByte) {
                case 216:
                    ch = 10146;
                    break;
                case 168:
                    ch = 9633;
                    break;
                case 224:
                    ch = 10132;
                    break;
                case 167:
                    ch = 9632;
                    break;
                case 132:
                    ch = 9654;
                    break;
                case 108:
                    ch = '•';
                    break;
                case 110:
                    ch = 9632;
                    break;
                case 111:
                    ch = 9633;
                    break;
                case 115:
                case 116:
                case 117:
                case 118:
                case 119:
                    ch = 9830;
                    break;
                default:
                    ch = '•';
            }
        } else if (name.contains("ymbol")) {
            switch (lowByte) {
                case 70:
                    ch = 934;
                    break;
                case 76:
                    ch = 923;
                    break;
                case 81:
                    ch = 920;
                    break;
                case 83:
                    ch = 931;
                    break;
                case 103:
                    ch = 947;
                    break;
                case 183:
                    ch = '•';
                    break;
                case 115:
                    ch = 963;
                    break;
                case 174:
                    ch = 8594;
                    break;
                case 107:
                    ch = 954;
                    break;
                case 100:
                    ch = 948;
                    break;
                case 168:
                    ch = 9830;
                    break;
                case 108:
                    ch = 955;
                    break;
                case 109:
                    ch = 956;
                    break;
                case 113:
                    ch = 952;
                    break;
                case 116:
                    ch = 964;
                    break;
                case 120:
                    ch = 958;
                    break;
                case 106:
                    ch = 966;
                    break;
                case 48:
                    ch = '0';
                    break;
                case 49:
                    ch = '1';
                    break;
                case 50:
                    ch = '2';
                    break;
                case 51:
                    ch = '3';
                    break;
                case 52:
                    ch = '4';
                    break;
                case 53:
                    ch = '5';
                    break;
                case 54:
                    ch = '6';
                    break;
                case 55:
                    ch = '7';
                    break;
                case 56:
                    ch = '8';
                    break;
                case 57:
                    ch = '9';
                    break;
                default:
                    ch = '•';
            }
        } else if (name.equals("Webdings")) {
            switch (lowByte) {
                case 52:
                    ch = 9654;
                    break;
                default:
                    ch = '•';
            }
        } else {
            // Names that match none of the earlier tests map only four byte values and keep every
            // other character.
            switch (lowByte) {
                case 118:
                    ch = 9830;
                    break;
                case 119:
                    ch = 9830;
                    break;
                case 183:
                    ch = '•';
                    break;
                case 173:
                    ch = 8722;
                    break;
                default:
                    ch = ch;
            }
        }
        return ch;
    }

    /**
     * Creates the text color for an object containing PptxRun-type properties. Defaults to a black text color.
     *
     * @param props the props to inspect to create the color
     * @return the color to be returned
     */
    private Color getRunColor(RunProperties props) {
        // A hyperlink is always blue and ignores any fill. A missing or non-solid fill, or a solid
        // fill without a color, gives black. Otherwise the color is resolved through the theme and
        // its transforms.
        if (props.hyperlink) return new Color(java.awt.Color.blue);
        if (props.fill == null || !(props.fill instanceof SolidFill)) return new Color(0, 0, 0);
        SolidFill solidFill = (SolidFill) props.fill;
        if (solidFill.getColor() == null) return new Color(0, 0, 0);
        return this.renderInfo.getThemeColor(solidFill.getColor()).getTransformedColor();
    }

    /**
     * This creates an {@link OfficeFont} object, just like createRunFont(), but with predefined default values. This is used to initialize the font value that we eventually use.
     *
     * @return the OfficeFont obj to be returned
     */
    private OfficeFont createDefaultFont() {
        // Unlike createRunFont, the size here is used as given without point-to-pixel conversion,
        // and the weight is light because bold is false.
        String fontName = "Calibri";
        float size = 10;
        boolean isBold = false;
        String underline = "none";
        boolean isStriked = false;
        Hashtable attributes = new Hashtable();
        attributes.put(TextAttribute.SIZE, size);
        attributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
        attributes.put(TextAttribute.WEIGHT, ((isBold) ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_LIGHT).floatValue());
        attributes.put(TextAttribute.FAMILY, fontName);
        Font font = new Font(attributes);
        return new OfficeFont(font, fontName, underline, size, isBold, isStriked);

    }

    public enum CharType { LATIN, EAST_ASIAN, COMPLEX, SHARED }

    /**
     * Lookup function to determine what kind of character specific characters are
     */
    public static CharType getCharType(int c, String langCode) {
        // Ranges are checked in order, so bytes 0 to 255 outside 160 to 191 are Latin before any
        // other test. For example, 65 is LATIN, 170 is COMPLEX, 0x4E00 is EAST_ASIAN and 0x2000 is
        // SHARED. The language code does not affect the result.
        if(c >= 0 && c <= 255 && (c < 160 || c > 191)) return CharType.LATIN;
        if( c >= 0x3000 && c <= 0x319f ||  c >= 0x3200 && c <= 0x33ff || c >= 0xac00 && c <= 0xd7a3 || c >= 0x4e00 && c <= 0x9fff || c >= 0xf900 && c <= 0xfaff || c >= 0xfe20 && c <= 0xfe6f || c >= 0xff00 && c <= 0xffef)
            return CharType.EAST_ASIAN;
        if( (c >= 160 && c <= 191) ||  (c >= 0x3D0 && c <= 0x3FF) || (c >= 0x500 && c <= 0x58F) || (c >= 0x5D0 && c <= 0x5FF) || (c >= 0x590 && c <= 0x5CF)
                || (c >= 0x600  && c <= 0x6FF) || (c >= 0x900 && c <= 0xEFF)|| (c >= 0x10D0 && c <= 0x10FF) || (c >= 0x10A0 && c <= 0x10CF)
                || (c >= 0x1100 && c <= 0x11FF) || (c >= 0x1F00 && c <= 0x1FFF) || (c >= 0x10A0 && c <= 0x10CF) || (c >= 0xFFF0 && c <= 0xFFFD))
            return CharType.COMPLEX;
        return CharType.SHARED;

    }

    /*Creates the font for one character of a run*/
    private OfficeFont createRunFont(RunProperties props, int next_char) {
        // Starts from fixed defaults (12 points, regular, no underline) and overrides each one
        // only where the run properties give a value.
        String fontName = "Calibri";
        float size = 12;
        boolean isBold = false;
        boolean isItalic = false;
        String underline = "none";
        boolean isStriked = false;

        // Hyperlink underlining takes precedence over any explicit underline value.
        if(props.hyperlink){
            underline = "hyperlink";
        }else if(props.underline != null){
            underline = props.underline;
        }

        if(props.bold != null) isBold = props.bold.booleanValue();
        if(props.italic != null) isItalic = props.italic.booleanValue();

        // Shared characters use the Latin typeface, like Latin ones.
        CharType fontType = getCharType(next_char, props.language);
        if(fontType == CharType.LATIN || fontType == CharType.SHARED){
            if(props.latinFont != null && props.latinFont.typeface != null){
                // Theme references such as "+mj-lt" resolve to the theme's major or minor font. If
                // the theme entry is missing, the default name stays; any other value is used as
                // the typeface directly.
                if(props.latinFont.typeface.equals("+mj-lt")){
                    if(getDocTheme().majorLatin != null){
                        fontName = getDocTheme().majorLatin.typeface;
                    }
                }else if(props.latinFont.typeface.equals("+mn-lt")){
                    if( getDocTheme().minorLatin != null) {
                       fontName =  getDocTheme().minorLatin.typeface;
                    }
                }else{
                    fontName = props.latinFont.typeface;
                }
            }

        }else if(fontType == CharType.COMPLEX){
            if(props.complexScriptFont != null && props.complexScriptFont.typeface != null){
                if(props.complexScriptFont.typeface.equals("+mj-cs")){
                    if(getDocTheme().majorComplex != null){
                        fontName = getDocTheme().majorComplex.typeface;
                    }
                }else if(props.complexScriptFont.typeface.equals("+mn-cs")) {
                    if (getDocTheme().minorComplex != null) {
                        fontName = getDocTheme().minorComplex.typeface;
                    }
                }else{
                    fontName = props.complexScriptFont.typeface;
                }
            }
        }else if(fontType == CharType.EAST_ASIAN){
            if(props.eastAsianFont != null && props.eastAsianFont.typeface != null){
                if(props.eastAsianFont.typeface.equals("+mj-ea")){
                    if(getDocTheme().majorEastAsian != null){
                        fontName = getDocTheme().majorEastAsian.typeface;
                    }
                }else if(props.eastAsianFont.typeface.equals("+mn-ea")) {
                    if (getDocTheme().minorEastAsian != null) {
                        fontName = getDocTheme().minorEastAsian.typeface;
                    }
                }else{
                    fontName = props.eastAsianFont.typeface;
                }
            }
        }
        // When resolution produced an empty name for Japanese text, the theme's major font for
        // that script is tried.
        if("".equals(fontName) && props.language != null && props.language.equals("ja-JP") && !"".equals(getDocTheme().getMajorFont("Jpan"))){
            fontName = getDocTheme().getMajorFont("Jpan");
        }
        // "inherit" reuses the previous character's font name, which is why currFont is seeded
        // before layout.
        if(fontName.equals("inherit")){
            fontName = currFont.name;
        }

        if(props.fontSize != null){
            size = props.fontSize.floatValue();
        }
        // Example: fontSize 18 with a fraction of 0.9 gives 16.2 points. OfficeFont keeps this
        // point size, while the Java font gets it converted to pixels at the render resolution.
        size = size * getFontFraction();
        Hashtable attributes = new Hashtable();
        float sizeInPixels = OfficeHelper.pointsToPixF(size, renderInfo.getResolution());
        attributes.put(TextAttribute.SIZE,sizeInPixels);
        attributes.put(TextAttribute.POSTURE, (isItalic) ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        attributes.put(TextAttribute.WEIGHT, ((isBold) ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_LIGHT).floatValue());
        attributes.put(TextAttribute.FAMILY, fontName);
        Font font = new Font(attributes);
        return new OfficeFont(font, fontName, underline, size, isBold, isStriked);
    }

    /**
     * Creates a Paragraph from the given paragraph properties and moves the cursor to its start.
     */
    private Paragraph createParagraph(ParagraphProperties pProps) {
        // Spacing fields are cleared first, so one paragraph's spacing never leaks into the next.
        Paragraph par = new Paragraph();
        beforeSpacing = null;
        lineSpacing = null;
        afterSpacing = null;
        par.setAlignment("left");
        if (pProps != null) {
            if (pProps.alignment != null) par.setAlignment(pProps.alignment);
            if (pProps.rightToLeft != null) par.setrToL(pProps.rightToLeft.booleanValue());
            // Without marginLeft, the previous paragraph's left margin stays in effect.
            if (pProps.marginLeft != null) setCurrParLeftMargin(pProps.marginLeft.floatValue());
            if (pProps.beforeSpacing != null) beforeSpacing = pProps.beforeSpacing;
            if (pProps.lineSpacing != null) lineSpacing = pProps.lineSpacing;
            if (pProps.afterSpacing != null) afterSpacing = pProps.afterSpacing;

            // A missing default tab size is filled in with 36 points converted to pixels. It is
            // written into the properties object so later tab characters can read it.
            if(pProps.defaultTabSize == null){
                float defaultTabSize = OfficeHelper.pointsToPixF(36,renderInfo.getResolution());
                pProps.defaultTabSize = Float.valueOf(defaultTabSize);
            }
            par.setIndent(new DocxInd());
            if (pProps.indent != null) {
                par.getIndent().setFirstLine(pProps.indent);
            }
        }
        // The cursor returns to the paragraph's left margin before the first line, and a
        // first-line indent then moves it right.
        getCurrPosition().setX(getCurrParLeftMargin());
        par.setPosition(getCurrPosition());
        if ((par.getIndent() != null) && (par.getIndent().getFirstLine() != null))
            getCurrPosition().moveRight(par.getIndent().getFirstLine().floatValue());
        return par;
    }

    /**
     * Loops until the content is placed. It may place the content, close the line and retry on a
     * new one, or split a word and retry with the remainder. Breaking a full line resets the
     * cursor x, so each retry sees more room.
     */
    public void fitLineContent(LineContent next_line_content) {
        currLineContent = next_line_content;
        boolean neverBreak = false;
        boolean lineFilled = false;
        boolean wrapText = false;
        do {
            float width = currLineContent.getWidth();
            float availableWidth = getWidth() - (getMargins().getLeft() + getMargins().getRight());
            lineFilled = false;
            wrapText = false;
            // The local Line shadows the field; setCurrLine installs it as the container's current
            // line.
            if (currLine == null) {
                Line currLine = new Line();
                atLineStart = true;
                currLine.setPosition(getCurrPosition().copy());
                setCurrLine(currLine);
            }

            // Example: box width 300 with insets 10 and 10 gives 280 available. A word of width 40
            // at cursor x 250 reaches 290, so the line is full.
            if (getCurrPosition().getX() + width > availableWidth)
                lineFilled = true;
            // Splitting is only tried at line start for multi-character words or spaces. A word
            // that follows other words is moved whole to the next line instead.
            if ((atLineStart && (lineFilled) && (((currLineContent instanceof Word) && (((Word) currLineContent).getCharacters().size() > 1)) || (currLineContent instanceof SpaceCharacter)))) {
                wrapText = true;
            }
            // With wrapping off, every item is placed on the current line regardless of width.
            if (bodyProperties.wrapText) {
                if (wrapText) {//if the cursor was cut off
                    if ((currLineContent instanceof Word)) {
                        Word cont = (Word) currLineContent;
                        cont.setPosition(getCurrPosition().copy());
                        // The first part is placed and the line is closed. The loop then retries
                        // with the second part positioned at the new cursor.
                        ArrayList words = cont.splitIntoTwoWords(availableWidth);
                        Word firstWord = (Word) words.get(0);
                        Word lastWord = (Word) words.get(1);
                        setCurrLineContent(firstWord);
                        placeCurrentContent();
                        fitLine();
                        lastWord.setPosition(getCurrPosition().copy());
                        setCurrLineContent(lastWord);
                    } else if (currLineContent instanceof SpaceCharacter) {
                        // An overflowing space at line start ends the loop without being added to
                        // the line.
                        neverBreak = true;
                    }
                } else if (lineFilled) {
                    // Content wider than the whole box, a line end, a space or content on a still
                    // empty line is placed even though it overflows. Breaking the line for these
                    // would never free enough room and the loop would not end. Any other content
                    // closes the line and is retried on the next one.
                    if ((availableWidth < width) || (currLineContent instanceof NewLineCharacter) || (currLineContent instanceof SpaceCharacter) || currLine.lineContent.isEmpty()) {
                        placeCurrentContent();
                        neverBreak = true;
                    } else {
                        fitLine();
                    }
                } else {
                    // Content that fits is placed, which ends the loop.
                    placeCurrentContent();
                    neverBreak = true;
                }
            } else {
                placeCurrentContent();
                neverBreak = true;
            }
        } while (!neverBreak);
    }
    /**
     * Sets the content's position, lays out its characters, appends it to the line and advances
     * the cursor by its width. Only a Word clears atLineStart.
     */
    private void placeCurrentContent(){
        currLineContent.setPosition(getCurrPosition().copy());
        updateWordPositions();
        currLine.addLineContent(currLineContent);
        if (atLineStart && (currLineContent instanceof Word)) atLineStart = false;
        getCurrPosition().moveRight(currLineContent.getWidth());
    }
    /**
     * Closes a still-open line before adding the paragraph. After the closing newline, currLine is
     * usually already null.
     */
    public void fitParagraph() {
        if (currLine != null) fitLine();
        addParagraphToContainer();
    }

    /**
     * Order matters: alignment and spacing run before addLine, because both treat an empty line
     * list as "first line of the paragraph" when applying the first-line indent and space-before.
     */
    public void fitLine() {
        alignTextHorizontally();
        applyLineSpacing();
        currParagraph.addLine(currLine);
        getCurrPosition().setX(getCurrParLeftMargin());
        currLine = null;
    }

    /**
     * Right-to-left paragraphs are left where they were laid out. Alignments other than "ctr" and
     * "r" are treated as left.
     */
    @Override
    public void alignTextHorizontally() {
        String currAlignment = currParagraph.alignment;
        if (!getCurrParagraph().getrToL()) {
            if (currAlignment.equals("ctr")) {
                alignCenterHorizontal();
            } else if (currAlignment.equals("r")) {
                alignRightHorizontal();
            } else {
                alignLeftHorizontal();
            }
        }
    }
    /**
     * Example: width 300, insets 10 and 10, a line of width 100 at x 0: free 180, dX = 90 + 10 - 0
     * = 100, so the line spans 100 to 200. The paragraph's left margin is not considered.
     */
    @Override
    protected void alignCenterHorizontal() {
        float availableWidth = getWidth() - (getMargins().getLeft() + getMargins().getRight());
        float freeArea = availableWidth - currLine.getWidth();
        float dX = freeArea / 2 + getMargins().getLeft() - currLine.getPosition().getX();
        currLine.move(new Point(dX, 0));
    }

    /**
     * Moves the line so its end meets the right inset. Example: width 300, right inset 10, a line
     * at x 0 of width 100 gives dX = 290 - 100 = 190.
     */
    @Override
    public void alignRightHorizontal() {
        float lineXEnd = currLine.getPosition().getX() + currLine.getWidth();
        float parRight = getWidth() - getMargins().getRight();
        float dX = parRight - lineXEnd;
        currLine.move(new Point(dX, 0));

    }

    /**
     * Left edge is the inset plus the paragraph margin, plus the first-line indent only on the
     * paragraph's first line. Example: inset 10, margin 20, indent 15 puts the first line at 45
     * and later lines at 30.
     */
    private void alignLeftHorizontal() {
        float parLeft = getMargins().getLeft() + getCurrParLeftMargin();
        if ((currParagraph.getLines().size() == 0) && (currParagraph.getIndent() != null) && (currParagraph.getIndent().getFirstLine() != null))
            parLeft = parLeft + currParagraph.getIndent().getFirstLine();
        float dX = parLeft - currLine.getPosition().getX();
        currLine.move(new Point(dX, 0));

    }
    /**
     * Splits the line's advance into the part above the baseline (the ascent, shifting the line
     * down) and the part below (descent plus leading, moving only the cursor), then scales both by
     * the line space reduction.
     */
    private void applyLineSpacing() {
        float lineHeight = currLine.getHeight();
        float lineAboveBase = currLine.getAscendingHeight();
        float lineBelowBase = currLine.getDescendingHeight() + currLine.getLeading();
        float downSpacing = 0;
        float upSpacing = lineAboveBase;
        // A percentage scales both parts. For example, "150%" with ascent 20 and below 6 gives 30
        // and 9. A plain number replaces only the ascent part.
        if (lineSpacing != null) {
            if (lineSpacing.endsWith("%")) {
                float factor = Float.parseFloat(lineSpacing.substring(0, lineSpacing.length() - 1)) / 100;
                upSpacing = upSpacing * factor;
                lineBelowBase = lineBelowBase * factor;
            } else {
                upSpacing = Float.parseFloat(lineSpacing);
            }
        }
        // Space-before applies only to a paragraph's first line, and only when getBlc() is not
        // empty or the body asks for first and last paragraph spacing.
        if (currParagraph.lines.isEmpty() && (!getBlc().isEmpty() || bodyProperties.hasFirstLastParagraphSpacing()) ) {
            float spaceBefore = 0;
            if (beforeSpacing == null) {
                spaceBefore = 0;
            } else if (beforeSpacing.endsWith("%")) {
                float factor = Float.parseFloat(beforeSpacing.substring(0, beforeSpacing.length() - 1)) / 100;
                spaceBefore = factor * lineHeight;
            } else {
                spaceBefore = Float.parseFloat(beforeSpacing);
            }
            // Space-before and the previous paragraph's space-after collapse to the larger one.
            // For example, 6 before and 10 after give 10 rather than 16.
            upSpacing = upSpacing + Math.max(spaceBefore , previousSpaceAfter);
            previousSpaceAfter = 0;
        }

        // With a reduction of 0.2, an ascent part of 30 becomes a shift of 24. The line and the
        // cursor move together so the next line starts below this one.
        Point lineShift = new Point(0, upSpacing - upSpacing * getLineSpaceReduction());
        currLine.move(lineShift);
        currPosition.move(lineShift);
        downSpacing = lineBelowBase - lineBelowBase * getLineSpaceReduction();
        currPosition.moveDown(downSpacing);
        // Any line ending in a NewLineCharacter records space-after for the next paragraph. A
        // percentage is taken of this line's height.
        if ((currLine.lineContent.get(currLine.lineContent.size() - 1) instanceof NewLineCharacter) && this.afterSpacing != null) {
            if (this.afterSpacing.endsWith("%")) {
                float factor = Float.parseFloat(afterSpacing.substring(0, afterSpacing.length() - 1)) / 100;
                previousSpaceAfter = factor * lineHeight;
            } else {
                previousSpaceAfter = Float.parseFloat(afterSpacing);
            }
        }
    }

    /**
     * Opens a line when none exists, then routes by character type. Text characters only extend
     * the pending Word. Spaces, tabs and newlines first flush that word through fitLineContent and
     * then are fitted themselves.
     */
    public void addChar(Character ch) {
        if (currLine == null) {
            Line currLine = new Line();
            atLineStart = true;
            currLine.setPosition(getCurrPosition().copy());
            setCurrLine(currLine);
        }
        if (ch instanceof TextCharacter) {
            // The glyph check only runs for raster output; vector output keeps characters as
            // given.
            if (!renderInfo.isWritingVector()) {
                // The image exists only to obtain a Graphics2D for the font test and metrics, so
                // its size has no effect.
                BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setFont(ch.font.javaFont);
                if (!g.getFont().canDisplay(ch.character)) {
                    // fall back to a mapped symbol drawn with a Unicode font
                    ch.character = mapSymbolChar(currFont.name, ch.character);
                    // The fallback keeps the style, but Font.getSize returns an integer, so any
                    // fractional size is dropped.
                    Font newFont = new Font("Arial Unicode MS", ch.font.javaFont.getStyle(), ch.font.javaFont.getSize());
                    ch.font = new OfficeFont(newFont, "Arial Unicode MS", ch.font.underline, ch.font.fontsize, ch.font.bold, ch.font.strike);
                    ch.setFontMetrics(g.getFontMetrics(newFont));
                }
            }
            // Text characters are not positioned here; their positions are set when the word is
            // placed by fitLineContent.
            if (currLineContent == null) {
                Word cont = new Word();
                cont.addCharacter(ch);
                currLineContent = cont;
            } else if (currLineContent instanceof Word) {
                Word cont = (Word) currLineContent;
                cont.addCharacter(ch);
            }
        } else if (ch instanceof SpaceCharacter) {
            if (currLineContent == null) {
                fitLineContent(ch);
            } else {
                fitLineContent(currLineContent);
                fitLineContent(ch);
            }
            currLineContent = null;
        } else if (ch instanceof TabCharacter) {
            if (currLineContent != null) {
                fitLineContent(currLineContent);
                // The tab's position was taken at creation, before the pending word was placed, so
                // it is shifted right by that word's width.
                ch.move(new Point(currLineContent.getWidth(), 0));
            }
            fitLineContent(ch);
            currLineContent = null;
        } else if (ch instanceof NewLineCharacter) {
            if (currLineContent == null) {
                // A newline with no pending word is added straight to the line without fitting, so
                // it never causes a wrap, and the line is then closed.
                getCurrLine().addLineContent(ch);
                fitLine();
            } else {
                fitLineContent(currLineContent);
                fitLineContent(ch);
                currLineContent = null;
                fitLine();
            }
            currLineContent = null;
        }
    }

    /**
     * Positions a Word's characters left to right from the word's origin. For example, a word at x
     * 50 with widths 8 and 6 puts them at 50 and 58.
     */
    private void updateWordPositions(){
        if(currLineContent instanceof Word) {
            Word cont = (Word) currLineContent;
            float currX = cont.getPosition().getX();
            float currY = cont.getPosition().getY();
            int numOfChars = cont.getCharacters().size();
            for (int i = 0; i < numOfChars; i++) {
                Character ch = (Character) cont.getCharacters().get(i);
                Point currPosition = new Point(currX, currY);
                ch.setPosition(currPosition);
                currX += ch.getWidth();
            }
        }
    }

}
