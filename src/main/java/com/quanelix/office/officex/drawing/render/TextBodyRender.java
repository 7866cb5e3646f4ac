/*
 * Lays out a text body's paragraphs as positioned characters, words and lines inside a box with
 * margins, then shifts the whole block to the vertical anchor. A constructor or addText first sets
 * the font scale, line-space reduction, anchor, insets and list styles; these must come before
 * addParagraphs, because font sizing reads the scale and alignment reads the margins.
 * addParagraphs resolves each run's style through a PptxActiveStyle and turns every character into
 * a layout character. addChar groups those characters into words, and fitLineContent places them
 * with wrapping. fitLine aligns a finished line horizontally and advances the cursor by its
 * spacing, and fitParagraph hands the paragraph to the container. The cursor position, open line,
 * pending word, current paragraph, atLineStart and pendingAfterSpacing are shared state that these
 * steps update in turn.
 */
package com.quanelix.office.officex.drawing.render;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.docx.parse.paragraph.DocxInd;
import com.quanelix.office.officex.docx.parse.paragraph.DocxTab;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.FieldData;
import com.quanelix.office.officex.drawing.parse.text.LineBreakData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.RunData;
import com.quanelix.office.officex.drawing.parse.text.RunPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.TextFontData;
import com.quanelix.office.officex.drawing.parse.text.TextRun;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.BlockLevelContent;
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
import com.quanelix.office.officex.pptx.render.PptxActiveStyle;
import com.quanelix.rastermaster.SnowDoc;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class TextBodyRender extends OfficeContainer {

  /**
   * Font of the character being built; resolveRunFont reads its name when a run's typeface is
   * "inherit", so it must be set before any run is resolved.
   */
  private OfficeFont  currFont;
  private Color       currFontColor;
  /**
   * True unless the paragraph's noBullet is explicitly true; a bullet is then drawn only if a
   * bullet character is also given.
   */
  private boolean     showBullet;

  /**
   * X where each line restarts after fitLine and the base for left alignment; createParagraph
   * changes it only when marginLeft is given, so a paragraph without one keeps the previous
   * paragraph's value.
   */
  private float       currParLeftMargin;

  /**
   * Multiplier applied to every run's point size in resolveRunFont; for example 0.9 turns a 20 pt
   * run into 18 pt before conversion to pixels.
   */
  private float       fontFraction;
  /**
   * Fraction removed from each line's ascent and descent advance in applyLineSpacing; for example
   * 0.2 turns a 20 px ascent advance into 16 px.
   */
  private float       lineSpaceReduction;

  /**
   * These three hold either a percentage ending in "%" or a plain number parsed as a float, and
   * createParagraph resets them to null for each paragraph.
   */
  private String      beforeSpacing;
  private String      lineSpacing;
  private String      afterSpacing;
  /**
   * After-spacing owed by the previous paragraph, recorded when a line ends in a newline and
   * consumed by the next paragraph's first line, where the larger of it and the before-spacing is
   * used.
   */
  private float       pendingAfterSpacing;

  private int         slideNumber;

  /** maps slide color aliases to theme color names */
  private Hashtable<String, String> colorMap;
  private int resolution;
  /**
   * When null, applyInsets uses a default left inset only and fitLineContent always wraps.
   */
  private TextBodyPropertiesData bodyProperties;

  /**
   * "ctr" centers, "b" bottom-aligns, and any other value aligns to the top.
   */
  private String          verticalAlignment;
  /**
   * Supplies the paragraph and run properties after setCurrParagraph or setCurrRun selects the
   * source data.
   */
  private PptxActiveStyle activeStyle;
  private OfficeTheme     docTheme;
  
  /**
   * True when a new line has just been opened and no Word has been placed on it yet; an
   * overflowing multi-character word may be split only while this holds.
   */
  private boolean atLineStart;
  
  /**
   * Read and written only through its getter and setter in this class.
   */
  private ArrayList<OfficeFont> defaultRunProperties;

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

  public void setCurrParLeftMargin(float leftMargin) {
    this.currParLeftMargin = leftMargin;
  }

  public OfficeTheme getDocTheme() {
    return docTheme;
  }

  public void setDocTheme(OfficeTheme docTheme) {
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

  public void setDefaultRunProperties(ArrayList<OfficeFont> defaults) {
    this.defaultRunProperties = defaults;
  }

  /**
   * Lays the text out immediately, using nine empty paragraph level entries as the master slide
   * levels.
   */
  public TextBodyRender(TextBodyData txtBodyData, OfficeTheme docTheme,
      Point position, Point size, Hashtable<String, String> colorMap,
      int resolution) throws InterruptedException {

    ArrayList<ParagraphPropertiesData> levels = new ArrayList<ParagraphPropertiesData>();
    for (int i = 0; i < 9; i++) {
      levels.add(new ParagraphPropertiesData());
    }
    initFromData(txtBodyData, docTheme, position, size, levels, colorMap, resolution);
  }

  /*
   * Constructor for xlsx objects: only sets size and position, the text body
   * properties are applied later.
   */
  public TextBodyRender(Point position, Point size, OfficeTheme docTheme, int resolution) throws InterruptedException
  {
    // Nothing is laid out here; xlsxAddText or addText supply the text body later.
    this.resolution = resolution;
    this.docTheme = docTheme;
    
    setWidth(size.getX());
    setHeight(size.getY());
    setPosition(position);
  }
  
  /**
   * Applies the scaling, spacing and vertical anchor of the text body for xlsx.
   * @param txtBodyData
   * @throws InterruptedException 
   */
  public void xlsxAddText(TextBodyData txtBodyData) throws InterruptedException{
    this.bodyProperties = txtBodyData.properties;
     
     this.currParLeftMargin = 0.0f;
     // When the body has no properties, the scale, reduction and anchor keep whatever values they
     // already held; this method lays out no text.
     if (bodyProperties!=null){
       //modify the scaling fraction it will use when fitting the characters
       this.fontFraction = bodyProperties.scaled!=null?bodyProperties.scaled:1.0f; //default
       //modify the spacing constant it will use when fitting the lines
       this.lineSpaceReduction = bodyProperties.lineSpaceReduction!=null?bodyProperties.lineSpaceReduction:0.0f; //default
       //apply the vertical alignment of the group of paragraphs
       this.verticalAlignment = bodyProperties.anchor!=null?bodyProperties.anchor:"t"; //default
     }
  }
  
  /**
   * Repeats the layout steps of initFromData using the resolution and theme stored by the
   * constructor. Position and colorMap are not changed here, and the nine level entries are empty.
   */
  public void addText(TextBodyData txtBodyData) throws InterruptedException {
    this.bodyProperties = txtBodyData.properties;
    
    // A fresh style per call, so list styles and levels from an earlier body do not carry over.
    this.activeStyle = new PptxActiveStyle();
    //set the paragraphPropertiesData for the text placeholder:
    ArrayList<ParagraphPropertiesData> paragraphPropertiesArr = new ArrayList<ParagraphPropertiesData>();
    for (int i = 0; i < 9; i++) {
      paragraphPropertiesArr.add(new ParagraphPropertiesData());
    }
    // end setting the paragraph properties data levels
    activeStyle.setMasterSlideParagraphLevels(paragraphPropertiesArr);
    setCurrParLeftMargin(0.0f);
    
    applyBodyScaling(); // defaults of 1.0f & 0f when none exist
    applyVerticalAnchor(); // default of t when none exists
    applyInsets();
    applyListStyles(txtBodyData);
    
    addParagraphs(txtBodyData.paragraphs);
    
    alignVertically();
  }

  /**
   * Stores the inputs, resets the style and size, applies body settings in the order later steps
   * read them, lays out the paragraphs, aligns them vertically, and only then sets the position.
   */
  private void initFromData(TextBodyData txtBodyData, OfficeTheme docTheme,
      Point position, Point size, ArrayList<ParagraphPropertiesData> paragraphProperties,
      Hashtable<String, String> colorMap, int resolution) throws InterruptedException {

    this.bodyProperties = txtBodyData.properties;
    this.resolution = resolution;
    this.setDocTheme(docTheme);
    this.colorMap = colorMap;

    this.activeStyle = new PptxActiveStyle();
    activeStyle.setMasterSlideParagraphLevels(paragraphProperties);

    setWidth(size.getX());
    setHeight(size.getY());
    setCurrParLeftMargin(0.0f);

    applyBodyScaling(); // defaults of 1.0f & 0f when none exist
    applyVerticalAnchor(); // default of t when none exists
    applyInsets();
    
    applyListStyles(txtBodyData);
    addParagraphs(txtBodyData.getParagraphs());
    alignVertically();
    
    setPosition(position);
  }
  
  /**
   * Resets both values first, so settings from an earlier body are not kept when this body leaves
   * one of them unset.
   */
  private void applyBodyScaling() {
    setFontFraction(1.0f);
    setLineSpaceReduction(0.0f);
    
    if (this.bodyProperties != null) {
      //modify the scaling fraction it will use when fitting the characters
      if (bodyProperties.scaled != null) {
        setFontFraction(bodyProperties.scaled);
      }

      //modify the spacing constant it will use when fitting the lines
      if (bodyProperties.lineSpaceReduction != null) {
        setLineSpaceReduction(bodyProperties.lineSpaceReduction);
      }
    }
  }
  
  /**
   * The anchor is reset to top before any body value is read, so an unset anchor never keeps a
   * previous body's value.
   */
  private void applyVerticalAnchor() {
    setVerticalAlignment("t");

    if (bodyProperties != null) {
      //apply the vertical alignment of the group of paragraphs
      if (bodyProperties.anchor != null) {
        setVerticalAlignment(bodyProperties.anchor);
      }
    }
    
  }
  
  /**
   * Takes each inset from the body when present; otherwise it uses the default converted at the
   * current resolution. 91440 EMU is a tenth of an inch and is used for left and right; half of
   * that is used for top and bottom.
   */
  private void applyInsets() {
    // margins of the text body, taken from the insets or the defaults
    Margin mixinMargins = new Margin();
    
    // With no body properties, only the left margin gets a default; the other sides keep the
    // values of a new Margin.
    if (bodyProperties == null) {
      mixinMargins.setLeft(OfficeHelper.emusToPixf(45720, resolution));
      setMargins(mixinMargins);
      return;
    }
    
    if (bodyProperties.leftInset != null) {
      mixinMargins.setLeft(bodyProperties.leftInset);
    } else {
      mixinMargins.setLeft(OfficeHelper.emusToPixf(91440, resolution));
    }

    if (bodyProperties.rightInset != null) {
      mixinMargins.setRight(bodyProperties.rightInset);
    } else {
      mixinMargins.setRight(OfficeHelper.emusToPixf(91440, resolution));
    }
    
    if (bodyProperties.topInset != null) {
      mixinMargins.setTop(bodyProperties.topInset);
    } else {
      mixinMargins.setTop(OfficeHelper.emusToPixf(45720, resolution));
    }

    if (bodyProperties.bottomInset != null) {
      mixinMargins.setBottom(bodyProperties.bottomInset);
    } else {
      mixinMargins.setBottom(OfficeHelper.emusToPixf(45720, resolution));
    }
    
    setMargins(mixinMargins);
  }
  
  /**
   * Without list styles, an array of nine null entries stands for the nine levels.
   */
  private void applyListStyles(TextBodyData txtBodyData) {
    // set the initial list styles for the text placeholder or default values
    if (txtBodyData.listStyles != null) {
      activeStyle.setCurrListStyles(txtBodyData.listStyles);
    } else {
      activeStyle.setCurrListStyles(new ParagraphPropertiesData[9]);
    }
  }
  
  private void alignVertically() throws InterruptedException {
    // Exact string comparison; unknown anchors fall through to top alignment.
    if (this.getVerticalAlignment().equals("ctr")) {
      this.alignCenterVertically();
    } else if (this.getVerticalAlignment().equals("b")) {
      this.alignBottomVertically();
    } else {
      this.alignTopVertically();
    }
    
  }

  @Override
  protected void alignCenterVertically() throws InterruptedException {
    
    float shift = 0.0f;

    ArrayList<Paragraph> paragraphs = this.getParagraphs();
    if (paragraphs.size() > 0) {
      Paragraph first = paragraphs.get(0);
      Paragraph last = paragraphs.get(paragraphs.size() - 1);
      //Calculate ContentHeight of Paragraphs
      float totalUpperYspace = first.getPosition().getY();
      float paragraphContentHeight = last.getPosition().getY() + last.getHeight() - totalUpperYspace;
      
      //half of the space left between the margins
      float halfFreeHeight = (this.getHeight()
                     - this.getMargins().getTop()
                     - this.getMargins().getBottom()
                     - paragraphContentHeight) / 2.0f;
      
      shift = this.getMargins().getTop() + halfFreeHeight - first.getPosition().getY();
      
      Point shiftPoint = new Point(0, shift);
      // Every paragraph moves by the same amount, so spacing between them is kept.
      for (Paragraph par : paragraphs) {
        par.move(shiftPoint); 
      }
    }
  }
  
  /*
   * Use Y of first paragraph for top alignment.
   */
  @Override
  protected void alignTopVertically() throws InterruptedException {
    float shift = 0.0f; 
    
    ArrayList<Paragraph> paragraphs = this.getParagraphs();
    if (paragraphs.size() > 0) {
      Paragraph first = paragraphs.get(0);
      
      // For example, a top margin of 5 and a first paragraph at y 12 give a shift of -7.
      shift = this.getMargins().getTop() - first.getPosition().getY();
      
      Point shiftPoint = new Point(0, shift);
      for (Paragraph par : paragraphs) {
        par.move(shiftPoint); 
      }
    }
  }
  
  @Override
  protected void alignBottomVertically() throws InterruptedException {
    ArrayList<Paragraph> paragraphs = this.getParagraphs();
    if (paragraphs.size() > 0) {
      Paragraph last = paragraphs.get(paragraphs.size() - 1);
      if (last.lines.size() > 0) {
        Line lastLine = last.lines.get(last.lines.size() - 1);
        float lastLinePixBottomOffset = lastLine.getPosition().getY() + lastLine.getDescendingHeight();
        //get the textBox Height and subtract the bottom Margin
        float yWithMargins = this.getHeight() - this.getMargins().getBottom();
        
        //shift all lines by the difference between total y height and the last line
        float shiftValueY = yWithMargins - lastLinePixBottomOffset;
        Point shiftPoint = new Point(0, shiftValueY);
        
        for (Paragraph par : paragraphs) {
          par.move(shiftPoint); 
        }
      }
    }
    
  }

  /**
   * For each paragraph, this selects the style, creates the paragraph, emits an optional bullet
   * and tab, feeds each run, field and line-break character to addChar, then closes the paragraph
   * with a newline and fitParagraph.
   */
  private void addParagraphs(ArrayList<ParagraphData> paragraphList)
      throws InterruptedException {
    com.quanelix.office.officex.layout.Character runChar = null;

    // The default font is set before any run is resolved, since an "inherit" typeface reads
    // currFont's name.
    this.currFont = createDefaultFont();

    for (ParagraphData currParData : paragraphList) {
      this.activeStyle.setCurrParagraph(currParData);
      ParagraphPropertiesData paragraphProperties = this.activeStyle
          .getParProps();

      this.currParagraph = createParagraph(paragraphProperties);
      showBullet = paragraphProperties.noBullet == null || !paragraphProperties.noBullet;
      
      // An empty paragraph still ends with a newline character. Its font comes from the
      // paragraph's default run properties, resolved for code point 10, which classifies as LATIN,
      // so the empty line gets that size.
      if (currParData.getContent().size() == 0) {
        if (paragraphProperties.defaultRunProperties != null) {
          this.currFont = resolveRunFont(paragraphProperties.defaultRunProperties, 10);
        } else {
          this.currFont = createDefaultFont();
        }
      }

      for (TextRun parDataChild : currParData.getContent()) {
        
        if (parDataChild instanceof RunData) {
          RunData runData = (RunData) parDataChild;
 
          this.activeStyle.setCurrRun(runData);
          RunPropertiesData runProperties = this.activeStyle.getRunProps();
          
          // The bullet is emitted only before the paragraph's first child, and only when that
          // child is a text run. It copies the run's properties without underline or hyperlink, so
          // the bullet is neither underlined nor forced blue.
          if (currParData.getContent().indexOf(parDataChild) == 0 && showBullet && paragraphProperties.bulletCharacter != null) {
            RunPropertiesData bulletRunProps = runProperties.copy(); 
            bulletRunProps.underline = null;
            bulletRunProps.hyperlink = false;

            // A bullet color replaces the copied fill, so resolveRunColor picks it up.
            if (paragraphProperties.bulletColor != null) {
              SolidFill myFill = new SolidFill();
              myFill.setColor(paragraphProperties.bulletColor.copy());
              bulletRunProps.fill = myFill;
            }

            // The bullet typeface replaces both the latin and complex-script typefaces, so it
            // applies whichever class getCharType gives the bullet character.
            if (paragraphProperties.bulletFont != null && paragraphProperties.bulletFont.typeface != null) {
              if (bulletRunProps.latinFont == null) {
                bulletRunProps.latinFont = new TextFontData();
              }
              if (bulletRunProps.complexScriptFont == null) {
                bulletRunProps.complexScriptFont = new TextFontData();
              }
              bulletRunProps.latinFont.typeface = paragraphProperties.bulletFont.typeface;
              bulletRunProps.complexScriptFont.typeface = paragraphProperties.bulletFont.typeface;
            }          

            char bulletChar = paragraphProperties.bulletCharacter;
            currFontColor = resolveRunColor(bulletRunProps);
            currFont = resolveRunFont(bulletRunProps, bulletChar);

            addChar(new TextCharacter(bulletChar, this.getCurrPosition(), currFont, currFontColor));

            // One default DocxTab plus the paragraph's default tab size decide where the text
            // after the bullet starts.
            ArrayList<DocxTab> tabStop = new ArrayList<DocxTab>();
            tabStop.add(new DocxTab());

            addChar(new TabCharacter(this.getCurrPosition(), currFont, FontHelper.getFontMetrics(this.getCurrFont().javaFont), this.getCurrFontColor(), this, tabStop, paragraphProperties.defaultTabSize));

            // Placing the bullet word cleared the flag; setting it again lets the first real word
            // be split if it alone overflows the line.
            this.atLineStart=true;
          }
          
          // The color is resolved once per run. The font is resolved per character, because each
          // character's script class chooses the latin, complex or east asian typeface.
          this.currFontColor = resolveRunColor(runProperties);

          if (runData.content != null) {
            if (runProperties.capitalization != null && runProperties.capitalization.equals("all")) {
              // Writes the uppercased text back into the run data, so the source run is changed
              // too.
              runData.content = runData.content.toUpperCase();
            }
            
            for (int i = 0; i < runData.content.length(); i++) {
              char contentChar = runData.content.charAt(i);
              this.currFont = resolveRunFont(runProperties, contentChar);
              
              com.quanelix.office.officex.layout.Character newChar = null;
              // Both '\r' and '\n' become newline characters that end the line, so "\r\n" produces
              // two line ends.
              if (contentChar == '\r' || contentChar == '\n') {
                newChar = new NewLineCharacter(this.getCurrPosition(), currFont,
                    currFontColor, FontHelper.getFontMetrics(this.getCurrFont().javaFont));
              } else if (contentChar == ' ') {
                newChar = new SpaceCharacter(this.getCurrPosition(), this.getCurrFont(),
                    this.getCurrFontColor(), FontHelper.getFontMetrics(this.getCurrFont().javaFont));
              } else if (contentChar == '\t') {
                ArrayList<DocxTab> tabStop = new ArrayList<DocxTab>();
                tabStop.add(new DocxTab());
                newChar = new TabCharacter(this.getCurrPosition(), this.getCurrFont(),
                    FontHelper.getFontMetrics(this.getCurrFont().javaFont), this.getCurrFontColor(), this, tabStop, paragraphProperties.defaultTabSize);
              } else {
                newChar = new TextCharacter(contentChar, this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor());
              }
              
              if (newChar != null) {
                addChar(newChar);
              }
              
              newChar = null;
            }
          }

        } else if (parDataChild instanceof FieldData){
          FieldData fieldData = (FieldData) parDataChild;
          
          this.activeStyle.setCurrRun(fieldData);
          RunPropertiesData runProperties = this.activeStyle.getRunProps();

          //FieldData should still result in a runPropertiesData object
          this.currFontColor = resolveRunColor(runProperties);
          
          // The resolved text replaces the field's stored content, changing the source data.
          fieldData.content = resolveFieldText(fieldData);
          
          if (fieldData.content != null) {
            for (int i = 0; i < fieldData.content.length(); i++) {
              char fieldChar = fieldData.content.charAt(i);
              this.currFont = resolveRunFont(runProperties, fieldChar);
              
              com.quanelix.office.officex.layout.Character newChar = null;
              if (fieldChar == '\r' || fieldChar == '\n') {
                newChar = new NewLineCharacter(this.getCurrPosition(), currFont,
                    currFontColor, FontHelper.getFontMetrics(this.getCurrFont().javaFont));
              } else if (fieldChar == ' ') {
                newChar = new SpaceCharacter(this.getCurrPosition(), this.getCurrFont(),
                    this.getCurrFontColor(), FontHelper.getFontMetrics(this.getCurrFont().javaFont));
              } else if (fieldChar == '\t') {
                ArrayList<DocxTab> tabStop = new ArrayList<DocxTab>();
                tabStop.add(new DocxTab());
                newChar = new TabCharacter(this.getCurrPosition(), this.getCurrFont(), 
                    FontHelper.getFontMetrics(this.getCurrFont().javaFont), this.getCurrFontColor(), 
                    this, tabStop, paragraphProperties.defaultTabSize);
              } else {
                newChar = new TextCharacter(fieldChar, this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor());
              }
              
              if (newChar != null) {
                addChar(newChar);
              }
              
              newChar = null;
            }
          }
          
        } else if (parDataChild instanceof LineBreakData) {
          // a line break ends the current line
          if (currLine != null) 
          {
            //If characters exist in the current line content then fit them first
            if (currLineContent != null) {
              this.fitLineContent(currLineContent);
              currLineContent = null;
            }
            
            this.fitLine();
          }

        }
      }
      
      // Every paragraph ends with a newline in the last font and color used. This newline closes
      // the final line, and it lets applyLineSpacing record the after-spacing.
      runChar = new NewLineCharacter(this.getCurrPosition(), currFont,
          currFontColor, FontHelper.getFontMetrics(this.getCurrFont().javaFont));
      addChar(runChar);

      this.fitParagraph();
    }
  }
  
  /**
   * Returns the field's stored content unless the type is a date-time field, in which case it
   * formats the date supplied by SnowDoc.getDate.
   */
  private String resolveFieldText(FieldData fieldData) {
    if (fieldData.getType() == null) {
      return fieldData.content;
    }

    String type = fieldData.getType();

    if (type.equals("slidenum")) {
      // No slide is known here, so the number the file saved with the field is shown.
      return fieldData.content;
    } else if (type.contains("datetime")) {
      Date now = SnowDoc.getDate();

      if (type.equals("datetime")) {
        // A bare "datetime" type uses Date.toString, with no format number.
        return now.toString();
      } else {
        // The format number follows the first eight characters of the type, e.g. "datetime3" gives
        // 3 and the "d MMMM yyyy" pattern; a suffix that is not a number keeps the field's content.
        int i;
        try {
          i = Integer.parseInt(type.substring(8));
        } catch (NumberFormatException e) {
          return fieldData.content;
        }

        switch (i) {
        case 1:
          return new SimpleDateFormat("M/d/yyyy").format(now);
        case 2:
          return new SimpleDateFormat("EEEE, MMMM d, yyyy").format(now);
        case 3:
          return new SimpleDateFormat("d MMMM yyyy").format(now);
        case 4:
          return new SimpleDateFormat("MMMM d, yyyy").format(now);
        case 5:
          return new SimpleDateFormat("d-MMM-yy").format(now);
        case 6:
          return new SimpleDateFormat("MMMM yy").format(now);
        case 7:
          return new SimpleDateFormat("MMM-yy").format(now);
        case 8:
          return new SimpleDateFormat("M/d/yyyy hh:mm a").format(now);
        case 9:
          return new SimpleDateFormat("M/d/yyyy hh:mm:ss a").format(now);
        case 10:
          // "kk" counts hours 1 to 24, so 13:05 gives "13:05" and midnight gives "24:00".
          return new SimpleDateFormat("kk:mm").format(now);
        case 11:
          return new SimpleDateFormat("kk:mm:ss").format(now);
        case 12:
          return new SimpleDateFormat("hh:mm a").format(now);
        case 13:
          return new SimpleDateFormat("hh:mm:ss a").format(now);
        default:
          // Numbers outside 1 to 13, such as 14 or -1, use an empty pattern, which formats to an
          // empty string.
          return new SimpleDateFormat("").format(now);
        }
      }
    }

    return fieldData.content;
  }
 
  /**
   * Hyperlinks are always blue. A missing or non-solid fill, or a solid fill without a color,
   * gives black. A scheme color is looked up in the theme through colorMap and then transformed;
   * any other color object is returned as is.
   */
  private Color resolveRunColor(RunPropertiesData runProperties) {
    if (runProperties.hyperlink) {
      return new Color(java.awt.Color.blue);
    }
    
    if (runProperties.fill == null || !(runProperties.fill instanceof SolidFill)) {
      return new Color(0, 0, 0); //black;
    }
    
    SolidFill solidFill = (SolidFill) runProperties.fill;
    
    if (solidFill.getColor() == null) {
      return new Color(0, 0, 0); //black
    }
    
    if (solidFill.getColor().getSchemeName() != null) {
      return docTheme.getColor(solidFill.getColor().getSchemeName(), colorMap).getTransformedColor();
    } else {
      return solidFill.getColor();
    }
  }
  
  /**
   * Calibri at size 10, regular posture and light weight. The 10 goes straight into
   * TextAttribute.SIZE, with no pointsToPixF conversion and no fontFraction, unlike
   * resolveRunFont.
   */
  private OfficeFont createDefaultFont() {
    String extractedFont = "Calibri";
    float fontSize = 10.0f;
    boolean extractedBold = false;
    String extractedUnderline = "none";

    Hashtable<TextAttribute, Object> attr = new Hashtable<TextAttribute, Object>();
    attr.put(TextAttribute.SIZE, fontSize);
    attr.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
    attr.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_LIGHT);
    attr.put(TextAttribute.FAMILY, extractedFont);

    Font defaultFont = new Font(attr);
    OfficeFont result = new OfficeFont(defaultFont, extractedFont, extractedUnderline, fontSize, extractedBold, false);
    
    return result;
  }

  /**
   * Builds a font for one character of a run. It starts from Calibri at 12 pt with no bold, italic
   * or underline, then applies the run's overrides and picks the typeface by the character's
   * script class.
   */
  private OfficeFont resolveRunFont(RunPropertiesData runProperties, int runChar) {
    String extractedFont = "Calibri";
    float fontSize = 12.0f;
    boolean extractedBold = false;
    String extractedUnderline = "none";
    boolean extractedItalic = false;

    // A hyperlink's underline mode takes precedence over any explicit underline value.
    if (runProperties.hyperlink) {
      extractedUnderline = "hyperlink";
    } else if (runProperties.underline != null) {
      extractedUnderline = runProperties.underline;
    }

    if (runProperties.bold != null) {
      extractedBold = runProperties.bold;
    }

    if (runProperties.italic != null) {
      extractedItalic = runProperties.italic;
    }

    CharType charType = getCharType(runChar, runProperties.language);

    // SHARED characters, such as punctuation outside the listed blocks, use the latin typeface.
    // The theme references "+mj-lt" and "+mn-lt" map to the major and minor latin typefaces, and a
    // missing theme entry leaves Calibri.
    if (charType == CharType.LATIN || charType == CharType.SHARED) {
      if (runProperties.latinFont != null && runProperties.latinFont.typeface != null) {
        if (runProperties.latinFont.typeface.equals("+mj-lt")) {
          if (getDocTheme().majorLatin != null) {
            extractedFont = getDocTheme().majorLatin.typeface;
          }
        } else if (runProperties.latinFont.typeface.equals("+mn-lt")) {
          if (getDocTheme().minorLatin != null) {
            extractedFont = getDocTheme().minorLatin.typeface;
          }
        } else {
          extractedFont = runProperties.latinFont.typeface;
        }
      }
    } else if (charType == CharType.COMPLEX) {
      if (runProperties.complexScriptFont != null && runProperties.complexScriptFont.typeface != null) {
        if (runProperties.complexScriptFont.typeface.equals("+mj-cs")) {
          if (this.getDocTheme().majorComplex != null) {
            extractedFont = getDocTheme().majorComplex.typeface;
          }
        } else if (runProperties.complexScriptFont.typeface.equals("+mn-cs")) {
          if (this.getDocTheme().minorComplex != null) {
            extractedFont = getDocTheme().minorComplex.typeface;
          }
        } else {
          extractedFont = runProperties.complexScriptFont.typeface;
        }
      }
    } else if (charType == CharType.EAST_ASIAN) {
      if (runProperties.eastAsianFont != null && runProperties.eastAsianFont.typeface != null) {
        if (runProperties.eastAsianFont.typeface.equals("+mj-ea")) {
          if (getDocTheme().majorEastAsian != null) {
            extractedFont = getDocTheme().majorEastAsian.typeface;
          }
        } else if (runProperties.eastAsianFont.typeface.equals("+mn-ea")) {
          if (getDocTheme().minorEastAsian != null) {
            extractedFont = getDocTheme().minorEastAsian.typeface;
          }
        } else {
          extractedFont = runProperties.eastAsianFont.typeface;
        }
      }
    }

    // For Japanese runs whose typeface resolved to empty, the theme's major font for the "Jpan"
    // script is used, if that font is not empty.
    if (extractedFont.equals("") && runProperties.language != null
        && runProperties.language.equals("ja-JP")
        && !this.getDocTheme().getMajorFont("Jpan").equals("")) {

      extractedFont = this.getDocTheme().getMajorFont("Jpan");
    }

    if (extractedFont.equals("inherit")) {
      extractedFont = this.currFont.name;
    }
    
    if (runProperties.fontSize != null) {
      fontSize = runProperties.fontSize;
    }

    // Scaling happens in points before conversion. For example, 18 pt with a fraction of 0.5
    // becomes 9 pt, which is then converted to pixels at the resolution; the OfficeFont keeps the
    // 9 pt value.
    fontSize = fontSize * this.getFontFraction();
    Hashtable<TextAttribute, Object> attr = new Hashtable<TextAttribute, Object>();
    attr.put(TextAttribute.SIZE, OfficeHelper.pointsToPixF(fontSize, resolution));
  
    attr.put(TextAttribute.POSTURE,
        extractedItalic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);

    // Non-bold text uses WEIGHT_LIGHT rather than a regular weight.
    attr.put(TextAttribute.WEIGHT, extractedBold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_LIGHT);
    attr.put(TextAttribute.FAMILY, extractedFont);

    Font javaFont = new Font(attr);
    OfficeFont result = new OfficeFont(javaFont, extractedFont, extractedUnderline, fontSize, extractedBold, false);

    return result;
  }

  public enum CharType {
    LATIN, EAST_ASIAN, COMPLEX, SHARED
  }

  // classifies a character by Unicode block to choose the latin, east asian or complex script font
  public static CharType getCharType(int codePoint, String language) {
    if (codePoint >= 0 && codePoint <= 0x00FF) {
      if (codePoint < 0x00A0 || codePoint > 0x00BF) {
        return CharType.LATIN;
      }
    }
    if (codePoint >= 0x3000 && codePoint <= 0x319F
      || codePoint >= 0x3200 && codePoint <= 0x33FF
      || codePoint >= 0xAC00 && codePoint <= 0xD7A3
      || codePoint >= 0x4E00 && codePoint <= 0x9FFF
      || codePoint >= 0xF900 && codePoint <= 0xFAFF
      || codePoint >= 0xFE20 && codePoint <= 0xFE6F
      || codePoint >= 0xFF00 && codePoint <= 0xFFEF) {
      return CharType.EAST_ASIAN;
    }
    if (codePoint >= 0x00A0 && codePoint <= 0x00BF || codePoint >= 0x03D0 && codePoint <= 0x03FF
      || codePoint >= 0x0500 && codePoint <= 0x058F || codePoint >= 0x05D0 && codePoint <= 0x05FF //Hebrew
      || codePoint >= 0x0590 && codePoint <= 0x05CF || codePoint >= 0x0600 && codePoint <= 0x06FF
      || codePoint >= 0x0900 && codePoint <= 0x0EFF || codePoint >= 0x10D0 && codePoint <= 0x10FF
      || codePoint >= 0x10A0 && codePoint <= 0x10CF || codePoint >= 0x1100 && codePoint <= 0x11FF
      || codePoint >= 0x1F00 && codePoint <= 0x1FFF || codePoint >= 0x10A0 && codePoint <= 0x10CF
      || codePoint >= 0xFFF0 && codePoint <= 0xFFFD) {
      return CharType.COMPLEX;
    }
    return CharType.SHARED;
  }

  /**
   * Resets the spacing fields and left alignment, copies the paragraph settings onto a new
   * Paragraph, and moves the cursor to where the first line should start.
   */
  private Paragraph createParagraph(ParagraphPropertiesData paragraphProperties) throws InterruptedException {
    Paragraph parentContainer = new Paragraph();
    beforeSpacing = null; // default is alignment:left and before and after
                          // spacing
    lineSpacing = null;
    afterSpacing = null;
    parentContainer.setAlignment("left");

    if (paragraphProperties != null) {
      if (paragraphProperties.alignment != null) {
        parentContainer.setAlignment(paragraphProperties.alignment);
      }

      parentContainer.setBidi(paragraphProperties.rightToLeft);

      if (paragraphProperties.marginLeft != null) {
        this.setCurrParLeftMargin(paragraphProperties.marginLeft);
      }

      if (paragraphProperties.beforeSpacing != null) {
        beforeSpacing = paragraphProperties.beforeSpacing;
      }

      if (paragraphProperties.lineSpacing != null) {
        lineSpacing = paragraphProperties.lineSpacing;
      }

      if (paragraphProperties.afterSpacing != null) {
        afterSpacing = paragraphProperties.afterSpacing;
      }

      // Fills in a 36 pt default tab size on the properties object itself, so later reads of that
      // same object see it.
      if (paragraphProperties.defaultTabSize == null) {
        paragraphProperties.defaultTabSize = OfficeHelper.pointsToPixF(36.0f, resolution);
      }

      parentContainer.setIndent(new DocxInd());
      if (paragraphProperties.indent != null) {
        parentContainer.getIndent().setFirstLine(paragraphProperties.indent);
      }
    }

    // Each paragraph starts at the current left margin.
    this.getCurrPosition().setX(this.getCurrParLeftMargin());

    parentContainer.setPosition(this.getCurrPosition()); // left is set by paragraph properties
                                              // and margin (latter comes after because of first
                                              // line)
    if (parentContainer.getIndent() != null && parentContainer.getIndent().getFirstLine() != null) {
      // The cursor moves right by the first-line indent after the paragraph position is set, so
      // only the first line starts indented; fitLine returns x to the left margin afterward.
      this.getCurrPosition().moveRight(parentContainer.getIndent().getFirstLine());
    }

    return parentContainer;
  }

  /**
   * Loops until the content is placed, opening a line when none is open. For example, with width
   * 300 and margins 10 and 10, the usable width is 280. At cursor x 250, a 50 px word exceeds it:
   * at line start it is split, and otherwise the line ends and the word is retried on the new
   * line.
   */
  public void fitLineContent(LineContent lc) throws InterruptedException {
    this.currLineContent = lc;

    boolean placed = false;

    do {

      // Interruption is checked on every retry, so a long wrap loop can be cancelled.
      if (Thread.currentThread().isInterrupted()) {
        throw new InterruptedException();
      }

      float contentWidth = this.currLineContent.getWidth();

      float sizeWithMargins = this.getWidth() - (this.getMargins().getLeft() + this.getMargins().getRight());

      boolean newLine = false;
      boolean exceeds = false;

      if (currLine == null) {
        Line currentLine = new Line();
        atLineStart=true;
        currentLine.setPosition(this.getCurrPosition().copy());
        setCurrLine(currentLine);
      }

      if (this.getCurrPosition().getX() + contentWidth > sizeWithMargins) {
        exceeds = true;
      }

      //WRAP TEXT CAN ALSO SPLIT A WORD
      if (atLineStart && exceeds && (Word.class.isInstance(
          this.currLineContent) && ((Word)currLineContent).getCharacters().size() > 1 
            || SpaceCharacter.class.isInstance(currLineContent))) {
        newLine = true;
      }

      // Without text body properties the text wraps.
      if (bodyProperties == null || bodyProperties.wrapText) {

        // Only a Word of more than one character, or a space, can set newLine, so exactly one of
        // these two branches applies.
        if (newLine) {
          if (Word.class.isInstance(currLineContent)){
            Word wd = (Word) currLineContent;
  
            wd.setPosition(this.getCurrPosition().copy());
            // The first part is placed and ends the line; the second part becomes the pending
            // content, and the loop places it on the next line.
            ArrayList wordSplit = wd.splitIntoTwoWords(sizeWithMargins);
  
            Word fitWord = (Word) wordSplit.get(0);
            Word newWord = (Word) wordSplit.get(1);
  
            this.setCurrLineContent(fitWord);
            placeLineContent();
            this.fitLine();
  
            newWord.setPosition(this.getCurrPosition().copy());
            setCurrLineContent(newWord);
          } else if (SpaceCharacter.class.isInstance(this.currLineContent)) 
          {
            // A space that overflows at line start is marked placed without being added, so it is
            // dropped.
            placed = true;
          }
        } else if (exceeds) {
          // Content wider than the whole text area, a newline or space, or content on a still
          // empty line is placed on the overflowing line anyway; any other overflowing content
          // ends the line and the loop retries it on a fresh one.
          if ((sizeWithMargins < contentWidth) || NewLineCharacter.class.isInstance(currLineContent) || SpaceCharacter.class.isInstance(currLineContent) || currLine.lineContent.isEmpty()) {
            placeLineContent();
            placed = true;
          } else {
            fitLine();
          }
        } else {
          placeLineContent();
          placed = true;
        }
      } else {
        // With wrapping off, content is always placed, even past the right margin.
        placeLineContent();
        placed = true;
      }

    } while (!placed);
  }

  /**
   * Fixes the content at the cursor, lays out its characters, adds it to the open line and
   * advances the cursor by its width. Only a Word clears atLineStart, so leading spaces and tabs
   * keep a line counted as started fresh.
   */
  private void placeLineContent() throws InterruptedException {
    this.currLineContent.setPosition(this.getCurrPosition().copy());
    
    layoutWordCharacters();

    this.currLine.addLineContent(this.currLineContent);
    if (atLineStart && Word.class.isInstance(currLineContent)) {
      atLineStart=false;
    }
    this.getCurrPosition().moveRight(currLineContent.getWidth());
  }

  /**
   * Closes any open line before the paragraph is handed to the container, so its last line is not
   * lost.
   */
  public void fitParagraph() throws InterruptedException {
    if (this.currLine != null) {
      this.fitLine();
    }

    this.addParagraphToContainer();
  }

  public void fitLine() throws InterruptedException {
    //send the currently filled line to be added to the paragraph
    this.alignTextHorizontally();
    this.applyLineSpacing(); // MUST calculate the lineSpacing before
                             // calculating a new line's y value;

    this.currParagraph.addLine(this.currLine);

    // Setting currLine to null below makes the next character open a new line at this x and at the
    // y that applyLineSpacing advanced to.
    this.getCurrPosition().setX(this.getCurrParLeftMargin());

    this.currLine = null;
  }

  /*
   * Re-applies the horizontal alignment to every line of every paragraph,
   * treating paragraphs without alignment as centered.
   */
  public void alignParagraphs() throws InterruptedException {
    for (BlockLevelContent bl : this.getBlc()) {
      if (Paragraph.class.isInstance(bl)) {
        currParagraph = (Paragraph) bl;
        if (currParagraph.alignment == null) {
          currParagraph.alignment = "ctr";
        }

        for (Iterator<Line> it = currParagraph.lines.iterator(); it.hasNext();) {
          currLine = it.next();
          this.alignTextHorizontally();
        }

      }
    }
  }

  @Override
  public void alignTextHorizontally() throws InterruptedException {
    //Get this this.text alignment value;
    String alignment = currParagraph.alignment;
    // Right-to-left paragraphs are not moved by any alignment here.
    if (!this.getCurrParagraph().isBidi()) {
      if (alignment.equals("ctr")) {
        this.alignCenterHorizontal();
      } else if (alignment.equals("r")) {
          this.alignRightHorizontal();
      } else {
        this.alignLeftHorizontal();
      }
    }
  }

  /**
   * Centers the line between the left and right margins, offset by this body's x position. For
   * example, with width 300, margins 10 and 10, line width 180, body x 0 and line x 10, half the
   * free space is 50, so the shift is 0 + 10 + 50 - 10 = 50 and the line spans 60 to 240.
   */
  @Override
  protected void alignCenterHorizontal() throws InterruptedException {
    // half of the free width between the margins
    float shiftX = (this.getWidth() - this.getMargins().getLeft() - this.getMargins().getRight() - this.currLine.getWidth())/2;
    
    //Add in the this.getPosition().x but subtract the currLine's x position which is already added + shift
    shiftX = this.getPosition().getX() + this.getMargins().getLeft() + shiftX - this.currLine.getPosition().getX();
    this.currLine.move(new Point(shiftX,0));
  }

  /**
   * Moves the line so its right edge meets the right margin; unlike centering, the body's x
   * position is not added. For example, width 300, right margin 10, line x 10 and width 180 give
   * 290 - 190 = 100, so the line spans 110 to 290.
   */
  @Override
  public void alignRightHorizontal() throws InterruptedException {
    //Subtract the line's right edge from the width of the textBody shape minus the right margin
    float lineXSpace = this.currLine.getPosition().getX() + this.currLine.getWidth();
    float shapeWidth = this.getWidth() - this.getMargins().getRight();
    float diffWidth = shapeWidth - lineXSpace;
    this.currLine.move(new Point(diffWidth, 0));
  }

  /**
   * Left edge is the left margin plus the paragraph's left margin. The first-line indent is added
   * only while the paragraph has no lines yet, which holds for the first line because fitLine
   * aligns before addLine. For example, margin 10, paragraph margin 20 and indent -15 put the
   * first line at 15 and later lines at 30.
   */
  private void alignLeftHorizontal() throws InterruptedException {
    float leftAlignPoint = this.getMargins().getLeft() + this.getCurrParLeftMargin();
    //need to handle the first line if indentation
    if (this.currParagraph.getLines().size() == 0 && this.currParagraph.getIndent() != null && this.currParagraph.getIndent().getFirstLine() != null) {
      leftAlignPoint += this.currParagraph.getIndent().getFirstLine();
    }
    this.currLine.move(new Point(leftAlignPoint - this.currLine.getPosition().getX(), 0));
  }
  
  private void applyLineSpacing() throws InterruptedException {
    float lineHeight = this.currLine.getHeight();

    float ascentHeight = this.currLine.getAscendingHeight();
    float lineHeight1Descent = 0.0f;
    float descentHeight = this.currLine.getDescendingHeight() + this.currLine.getLeading();

    if (lineSpacing != null) {
      if (lineSpacing.endsWith("%")) {
        float modifier = Float.parseFloat(lineSpacing.substring(0, lineSpacing.length() - 1)) / 100;
        ascentHeight *= modifier;
        descentHeight *= modifier;
      } else {
        // A plain number replaces only the ascent; the descent stays as measured.
        ascentHeight = Float.parseFloat(lineSpacing);
      }
    }

    // space before the first line of a paragraph, at least the previous paragraph's after spacing
    if (currParagraph.lines.isEmpty() && (beforeSpacing != null || pendingAfterSpacing > 0)) {
      // Space before the first line is added only when the container already holds content or the
      // body asks for spacing on its first and last paragraphs. The pending after-spacing is
      // cleared either way. A percentage is taken of this line's measured height, so "50%" of a 20
      // px line gives 10.
      if (!this.getBlc().isEmpty()
          || (bodyProperties != null && bodyProperties.hasFirstLastParagraphSpacing())) {
        float pointSpace = 0f;
        if (beforeSpacing != null && beforeSpacing.endsWith("%")) {
          float spacePerc = Float.parseFloat(beforeSpacing.substring(0,
              beforeSpacing.length() - 1)) / 100;
          pointSpace = spacePerc * lineHeight;
        } else if (beforeSpacing != null) {
          pointSpace = Float.parseFloat(beforeSpacing);
        }

        ascentHeight += Math.max(pointSpace, pendingAfterSpacing);
      }
      pendingAfterSpacing = 0;
    }

    Point antiLineSpaceReductionFactor = new Point(0, ascentHeight
        - (ascentHeight * getLineSpaceReduction()));
    this.currLine.move(antiLineSpaceReductionFactor);
    this.currPosition.move(antiLineSpaceReductionFactor);

    descentHeight = descentHeight - (descentHeight * getLineSpaceReduction());
    this.currPosition.moveDown(descentHeight);

    // Only a line ending in a newline records after-spacing; every paragraph's last line does, and
    // so does a line ended by '\r' or '\n' in run text.
    if (currLine.lineContent.get(currLine.lineContent.size() - 1) instanceof NewLineCharacter) {
      if (afterSpacing != null) {
        if (afterSpacing.endsWith("%")) {
          float spacePerc = Float.parseFloat(afterSpacing.substring(0, afterSpacing.length() - 1)) / 100;
          pendingAfterSpacing = spacePerc * lineHeight;
        } else {
          pendingAfterSpacing = Float.parseFloat(afterSpacing);
        }
      }
    }
  }

  /**
   * Text characters collect into a pending Word. A space, tab or newline first places that Word
   * and then itself, and a newline also ends the line. Pending content is cleared after each of
   * these, so the next text character starts a new Word.
   */
  public void addChar(com.quanelix.office.officex.layout.Character ch) throws InterruptedException {
    if (currLine == null) {
      Line currentLine = new Line();
      atLineStart=true;
      currentLine.setPosition(this.getCurrPosition().copy());
      setCurrLine(currentLine);
    }

    if (TextCharacter.class.isInstance(ch)) {
      if (currLineContent == null) {
        Word newWord = new Word();
        newWord.addCharacter(ch);
        currLineContent = newWord;
      } else if (Word.class.isInstance(currLineContent)) {
        ((Word) currLineContent).addCharacter(ch);
      }
    } else if (SpaceCharacter.class.isInstance(ch)) {
      if (currLineContent == null) {
        fitLineContent(ch);
      } else {
        fitLineContent(currLineContent);
        fitLineContent(ch);
      }
      currLineContent = null;
    } else if (TabCharacter.class.isInstance(ch)) {
      if (currLineContent != null) {
        fitLineContent(currLineContent);
        // After the pending word is placed, the tab is shifted by that word's width before being
        // fitted.
        ch.move(new Point(currLineContent.getWidth(),0));
      }
      
      fitLineContent(ch);
      
      currLineContent = null;
    } else if (NewLineCharacter.class.isInstance(ch)) {
      if (currLineContent == null) {
        //Prevent the breaking of proper positioning of a new word that would 
        //occur by using fitLineContent(ch); - would apply a new currentPosition
        getCurrLine().addLineContent(ch);
        this.fitLine();
      } else {
        fitLineContent(currLineContent);
        fitLineContent(ch);
        currLineContent = null;
        this.fitLine();
      }

      currLineContent = null;
    }
  }
  
  // positions each character of the current word one after another
  private void layoutWordCharacters()throws InterruptedException
  {
    if (Word.class.isInstance(this.currLineContent)){
      Word currWord = (Word)this.currLineContent;
      float prevCharCursor = currWord.getPosition().getX();
      float currYPos = currWord.getPosition().getY();
      int charSize = currWord.getCharacters().size();
      for (int i=0; i < charSize; i++) { 
        com.quanelix.office.officex.layout.Character currChar = currWord.getCharacters().get(i);
        currChar.setPosition(new Point(prevCharCursor, currYPos));
        prevCharCursor += currChar.getWidth();
      }      
    }
  }
}
