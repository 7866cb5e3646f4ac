/*
 * Lays out the text of a spreadsheet drawing shape, or of a caller-supplied list of styled runs,
 * into paragraphs and lines inside a box whose margins the constructors set to zero. Each source
 * character becomes a layout character that carries the current font and color. addChar gathers
 * text characters into a pending word and passes words, spaces, invisible characters and newlines
 * to fitLineContent. fitLineContent places content at the shared pen position, closes the line
 * through fitLine when the content would pass the right edge, and splits a word that is too wide
 * even for an empty line. A newline closes both the line and the paragraph, which fitParagraph
 * appends to the block list before it opens the next paragraph. The pen position, current line,
 * pending content and paragraph are shared state, so characters must be fed in reading order.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.drawing.parse.text.FieldData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphData;
import com.quanelix.office.officex.drawing.parse.text.RunData;
import com.quanelix.office.officex.drawing.parse.text.RunPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.TextRun;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Character;
import com.quanelix.office.officex.layout.InvisibleCharacter;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.Margin;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.layout.Paragraph;
import com.quanelix.office.officex.layout.SpaceCharacter;
import com.quanelix.office.officex.layout.TextCharacter;
import com.quanelix.office.officex.layout.Word;
import com.quanelix.office.officex.xlsx.parse.XlsxDrawingAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxSp;

import java.util.ArrayList;
import java.util.Iterator;

public class XlsxTextBox extends OfficeContainer {
   /**
    * Font given to each new character; it is replaced at the start of every run, field or list
    * entry, and defaults to FontHelper's default font for the resolution before any run sets it.
    */
   private OfficeFont currFont;
   /**
    * Color given to each new character, taken per run from getRunColor or from the caller's color
    * list.
    */
   private Color currFontColor;
   /**
    * Resolution passed to FontHelper when fonts are resolved, and used to scale the fallback width
    * in the anchor constructor.
    */
   private int resolution;
   /**
    * Properties of the source paragraph being read; resetCurrParagraph reuses them so that a
    * paragraph opened after a line break inside the same source paragraph keeps its alignment and
    * direction.
    */
   private ParagraphData paragraphData;
   /**
    * Alignment for paragraphs built without ParagraphData; addTextFromLists replaces it with the
    * caller's alignment.
    */
   private String defaultAlignment = "None";
   /**
    * Row and column are only stored and returned; no layout step in this class reads them.
    */
   private int row;
   private int column;

   public OfficeFont getCurrFont() {
      return this.currFont;
   }

   public void setCurrFont(OfficeFont sf) {
      this.currFont = sf;
   }

   public Color getCurrFontColor() {
      return this.currFontColor;
   }

   public void setCurrFontColor(Color currcolor) {
      this.currFontColor = currcolor;
   }

   public int getRow() {
      return this.row;
   }

   public void setRow(int row) {
      this.row = row;
   }

   public int getColumn() {
      return this.column;
   }

   public void setColumn(int column) {
      this.column = column;
   }

   public int getResolution() {
      return this.resolution;
   }

   public void setResolution(int resolution) {
      this.resolution = resolution;
   }

   private ParagraphData getParagraphData() {
      return this.paragraphData;
   }

   /**
    * Sizes the box from the shape's transform extents and lays out its whole text body, so the
    * layout is complete when the constructor returns.
    */
   public XlsxTextBox(XlsxSp sp, int resolution) throws InterruptedException {
      this.setResolution(resolution);
      this.setMargins(new Margin(0.0F, 0.0F, 0.0F, 0.0F));
      this.setWidth(sp.shapeProperties.transform.extents.getX());
      this.setHeight(sp.shapeProperties.transform.extents.getY());
      this.addTextBody(sp.textBody);
   }

   /**
    * Entry i of runtexts is drawn with entry i of runfonts and runcolors, so both of those lists
    * need at least as many entries as runtexts.
    */
   public XlsxTextBox(int resolution, float width, float height, ArrayList<String> runtexts, ArrayList<Color> runcolors, ArrayList<OfficeFont> runfonts, String alignment) throws InterruptedException {
      this.setResolution(resolution);
      this.setMargins(new Margin(0.0F, 0.0F, 0.0F, 0.0F));
      this.setWidth(width);
      this.setHeight(height);
      this.addTextFromLists(runtexts, runcolors, runfonts, alignment);
   }

   public XlsxTextBox(XlsxDrawingAnchor anchor, int resolution) throws InterruptedException {
      this.setResolution(resolution);
      this.setMargins(new Margin(0.0F, 0.0F, 0.0F, 0.0F));
      this.setWidth(anchor.shape.shapeProperties.transform.extents.getX());
      // A zero width extent falls back to 500 times the resolution, e.g. resolution 2 gives a
      // width of 1000; a zero height is kept as it is.
      if (this.getWidth() == 0.0F) {
         this.setWidth((float)(500 * resolution));
      }

      this.setHeight(anchor.shape.shapeProperties.transform.extents.getY());
      this.addTextBody(anchor.shape.textBody);
   }

   /**
    * Sets no size, margins, resolution or font.
    */
   public XlsxTextBox() throws InterruptedException {
   }

   @Override
   public void draw(OfficePageRenderInfo pri) throws InterruptedException {
      super.draw(pri);
   }

   @Override
   public void move(Point loc) throws InterruptedException {
      super.move(loc);
   }

   /**
    * Feeds each list entry character by character through addChar with that entry's font and
    * color, mapping each character to a space, newline, invisible or text character.
    */
   private void addTextFromLists(ArrayList<String> runtexts, ArrayList<Color> runcolors, ArrayList<OfficeFont> runfonts, String alignment) throws InterruptedException {
      this.defaultAlignment = alignment;
      // Only this first paragraph is opened here; later ones come from resetCurrParagraph, which
      // also falls back to defaultAlignment because paragraphData stays null on this path.
      this.currParagraph = this.createEmptyParagraph();
      this.currParagraph.setAlignment(alignment);
      // The loop replaces this font for every entry, so it is used only when runtexts is empty,
      // for the closing newline.
      this.currFont = FontHelper.getDefaultFont(this.getResolution());

      for(int i = 0; i < runtexts.size(); ++i) {
         this.currFont = runfonts.get(i);
         this.currFontColor = runcolors.get(i);
         String text = runtexts.get(i);

         for(int j = 0; j < text.length(); ++j) {
            char ch = text.charAt(j);
            // A carriage return counts as a line break, so a "\r\n" pair yields two newlines and
            // therefore an extra empty paragraph.
            if (ch == '\r') {
               ch = '\n';
            }

            Character letter;
            if (ch == ' ') {
               letter = new SpaceCharacter(this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor(), FontHelper.getFontMetrics(this.getCurrFont().javaFont));
            } else if (ch == '\n') {
               letter = new NewLineCharacter(this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor(), FontHelper.getFontMetrics(this.getCurrFont().javaFont));
            } else if (ch == 27) {
               // ESC: the following character is added as an invisible character
               letter = new InvisibleCharacter(text.charAt(++j), this.getCurrPosition(), this.getCurrFont(), FontHelper.getFontMetrics(this.getCurrFont().javaFont), this.getCurrFontColor());
            } else {
               letter = new TextCharacter(ch, this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor());
            }

            this.addChar(letter);
         }
      }

      // This final newline closes the last line and paragraph, so trailing text reaches the block
      // list even without its own line break.
      this.addChar(new NewLineCharacter(this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor(), FontHelper.getFontMetrics(this.getCurrFont().javaFont)));
   }

   /**
    * Loops until the content has a place: each pass either places it, drops a leading space,
    * closes the current line, or places the part of a split word that fits and retries with the
    * rest.
    */
   public void fitLineContent(LineContent containedBlock) throws InterruptedException {
      this.currLineContent = containedBlock;
      boolean isFit = false;

      do {
         // Checked on every pass so a long wrapping loop stops when the thread is interrupted.
         if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
         }

         boolean borderCross = false;
         float contentWidth = this.currLineContent.getWidth();
         // A line is opened lazily at the pen position after fitLine has cleared the previous one.
         if (this.currLine == null) {
            Line tmpLine = new Line();
            tmpLine.setPosition(this.getCurrPosition().copy());
            this.setCurrLine(tmpLine);
         }

         // The edge test here subtracts the left and right margins from the width.
         if (this.getCurrPosition().getX() + contentWidth > this.getWidth() - (this.getMargins().getLeft() + this.getMargins().getRight())) {
            borderCross = true;
         }

         boolean overflowsEmptyLine = false;
         // Content that crosses the edge on a line that holds nothing cannot be helped by
         // wrapping, because the next line would be just as narrow.
         if (this.getCurrLine().isEmpty() && borderCross && (this.currLineContent instanceof Word || this.currLineContent instanceof SpaceCharacter)) {
            overflowsEmptyLine = true;
         }

         // E.g. width 100, empty line, word 250 wide: the part that fits in 100 is placed and the
         // pen moves right by its width; the rest becomes pending, and on the next pass the line
         // is not empty, so fitLine opens a new line and the rest is split again if still too
         // wide.
         if (overflowsEmptyLine && this.currLineContent instanceof Word) {
            float availableWidth = this.getWidth() - (this.getMargins().getLeft() + this.getMargins().getRight());
            Word currentWord = (Word)this.currLineContent;
            currentWord.setPosition(this.getCurrPosition().copy());
            ArrayList lineWords = currentWord.splitIntoTwoWords(availableWidth);
            Word wordOnPreviousLine = (Word)lineWords.get(0);
            Word firstWordOnNewLine = (Word)lineWords.get(1);
            wordOnPreviousLine.setPosition(this.getCurrPosition().copy());
            this.setCurrLineContent(wordOnPreviousLine);
            this.updateWordPositions();
            this.getCurrLine().addLineContent(wordOnPreviousLine);
            this.getCurrPosition().moveRight(wordOnPreviousLine.getWidth());
            firstWordOnNewLine.setPosition(this.getCurrPosition().copy());
            this.setCurrLineContent(firstWordOnNewLine);
            this.currLineContent = firstWordOnNewLine;
         } else if (overflowsEmptyLine && this.currLineContent instanceof SpaceCharacter) {
            isFit = true;
         } else if (this.getCurrPosition().getX() + this.currLineContent.getWidth() > this.getWidth()) {
            this.fitLine();
         } else {
            // Places the content at the pen, lays out its characters if it is a word, then
            // advances the pen by its width.
            this.currLineContent.setPosition(this.getCurrPosition().copy());
            this.updateWordPositions();
            this.currLine.addLineContent(this.currLineContent);
            this.currPosition.moveRight(this.currLineContent.getWidth());
            isFit = true;
         }
      } while(!isFit);

   }

   /**
    * Called only after fitLineContent, which leaves currLine set, so fitLine always has a line to
    * close.
    */
   public void fitParagraph() throws InterruptedException {
      this.fitLine();
      this.getBlc().add(this.currParagraph);
      this.resetCurrParagraph();
   }

   public void fitLine() throws InterruptedException {
      // Shifts the line's content down by its height minus its descending height before alignment,
      // e.g. height 20 and descent 5 move it down by 15.
      this.currLine.move(new Point(0.0F, this.currLine.getHeight() - this.currLine.getDescendingHeight()));
      this.alignTextHorizontally();
      this.currParagraph.addLine(this.currLine);
      // The pen drops by the full line height and returns to x 0; clearing currLine makes the next
      // placement open a fresh line there.
      this.currPosition.moveDown(this.currLine.getHeight());
      this.currPosition.setX(0.0F);
      this.currLine = null;
   }

   /**
    * Text characters only build up the pending word; nothing is placed until a space, invisible
    * character or newline arrives.
    */
   public void addChar(Character currLetter) throws InterruptedException {
      if (this.currLine == null) {
         Line tmpLine = new Line();
         tmpLine.setPosition(this.getCurrPosition().copy());
         this.setCurrLine(tmpLine);
      }

      if (currLetter instanceof TextCharacter) {
         if (this.currLineContent == null) {
            Word tmpWord = new Word();
            tmpWord.addCharacter(currLetter);
            this.currLineContent = tmpWord;
         } else if (this.currLineContent instanceof Word) {
            ((Word)this.currLineContent).addCharacter(currLetter);
         }
      } else if (!(currLetter instanceof SpaceCharacter) && !(currLetter instanceof InvisibleCharacter)) {
         if (currLetter instanceof NewLineCharacter) {
            // The newline itself is fitted as line content, so the closing line holds it even when
            // the paragraph had no text.
            if (this.currLineContent == null) {
               this.fitLineContent((LineContent)currLetter);
               this.fitParagraph();
            } else {
               this.fitLineContent(this.currLineContent);
               this.fitLineContent((LineContent)currLetter);
               this.currLineContent = null;
               this.fitParagraph();
            }

            this.currLineContent = null;
         }
      } else {
         // The pending word is placed before the separator so the two keep their reading order;
         // afterwards nothing is pending.
         if (this.currLineContent == null) {
            this.fitLineContent((LineContent)currLetter);
         } else {
            this.fitLineContent(this.currLineContent);
            this.fitLineContent((LineContent)currLetter);
         }

         this.currLineContent = null;
      }

   }

   /**
    * Lays the word's characters left to right from the word's position on one y; e.g. a word at x
    * 10 with widths 5 and 7 puts them at 10 and 15.
    */
   private void updateWordPositions() throws InterruptedException {
      if (this.currLineContent instanceof Word) {
         Word word = (Word)this.currLineContent;
         float offset = word.getPosition().getX();
         float y = word.getPosition().getY();

         for(int i = 0; i < word.getCharacters().size(); ++i) {
            Character character = word.getCharacters().get(i);
            character.setPosition(new Point(offset, y));
            offset += character.getWidth();
         }

      }
   }

   /**
    * Walks each source paragraph's runs and fields, taking font and color from their run
    * properties and passing every character except tabs to addChar.
    */
   private void addTextBody(TextBodyData body) throws InterruptedException {
      Character currLetter = null;
      if (this.currFont == null) {
         this.currFont = FontHelper.getDefaultFont(this.getResolution());
      }

      Iterator paragraphIterator = body.paragraphs.iterator();

      // The outer loop runs only once: it returns as soon as every paragraph has been read.
      while(true) {
         while(paragraphIterator.hasNext()) {
            ParagraphData paragraph = (ParagraphData)paragraphIterator.next();
            // Kept so paragraphs reopened by resetCurrParagraph inside this source paragraph get
            // the same properties.
            this.paragraphData = paragraph;
            this.currParagraph = this.createParagraph(paragraph);
            Iterator contentIterator = paragraph.getContent().iterator();

            while(contentIterator.hasNext()) {
               TextRun runOrField = (TextRun)contentIterator.next();
               int i;
               char ch;
               if (runOrField instanceof RunData) {
                  RunData run = (RunData)runOrField;
                  this.currFont = FontHelper.getXlsxFontFromDrawingRun(run.properties, this.getResolution());
                  this.currFontColor = this.getRunColor(run.properties);

                  for(i = 0; i < run.content.length(); ++i) {
                     ch = run.content.charAt(i);
                     // Tabs are dropped and take no space in the layout.
                     if (ch == '\t') {
                        continue;
                     }
                     if (ch == '\r') {
                        ch = '\n';
                     }

                     if (ch == ' ') {
                        currLetter = new SpaceCharacter(this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor(), FontHelper.getFontMetrics(this.getCurrFont().javaFont));
                     } else if (ch == '\n') {
                        currLetter = new NewLineCharacter(this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor(), FontHelper.getFontMetrics(this.getCurrFont().javaFont));
                     } else if (ch != '\t') {
                        currLetter = new TextCharacter(ch, this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor());
                     }

                     this.addChar(currLetter);
                  }
               } else if (runOrField instanceof FieldData) {
                  // Fields are laid out exactly like runs, using the field's own run properties.
                  FieldData field = (FieldData)runOrField;
                  this.currFont = FontHelper.getXlsxFontFromDrawingRun(field.runProps, this.getResolution());
                  this.currFontColor = this.getRunColor(field.runProps);

                  for(i = 0; i < field.content.length(); ++i) {
                     ch = field.content.charAt(i);
                     if (ch == '\t') {
                        continue;
                     }
                     if (ch == '\r') {
                        ch = '\n';
                     }

                     if (ch == ' ') {
                        currLetter = new SpaceCharacter(this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor(), FontHelper.getFontMetrics(this.getCurrFont().javaFont));
                     } else if (ch == '\n') {
                        currLetter = new NewLineCharacter(this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor(), FontHelper.getFontMetrics(this.getCurrFont().javaFont));
                     } else if (ch != '\t') {
                        currLetter = new TextCharacter(ch, this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor());
                     }

                     this.addChar(currLetter);
                  }
               }
            }

            // Each source paragraph ends with a newline, which closes its last line and adds it to
            // the block list even when it held no text.
            currLetter = new NewLineCharacter(this.getCurrPosition(), this.getCurrFont(), this.getCurrFontColor(), FontHelper.getFontMetrics(this.getCurrFont().javaFont));
            this.addChar(currLetter);
         }

         return;
      }
   }

   /**
    * Picks a solid fill's color, or a pattern fill's foreground and then its background, falling
    * back to black when no fill is set or the chosen color is null.
    */
   private Color getRunColor(RunPropertiesData properties) {
      Color c = new Color(java.awt.Color.black);
      if (properties.fill != null) {
         if (properties.fill instanceof SolidFill) {
            if (((SolidFill)properties.fill).getColor() != null) {
               return ((SolidFill)properties.fill).getColor();
            }
         } else if (properties.fill instanceof PatternFill) {
            if (((PatternFill)properties.fill).foreground != null) {
               return ((PatternFill)properties.fill).foreground;
            }

            if (((PatternFill)properties.fill).background != null) {
               return ((PatternFill)properties.fill).background;
            }
         }
      }

      return c;
   }

   /**
    * The new paragraph starts at the current pen position, which is where fitLine left the pen
    * after the previous line.
    */
   private Paragraph createParagraph(ParagraphData paragraph) throws InterruptedException {
      Paragraph newParagraph = new Paragraph();
      newParagraph.setAlignment(paragraph.properties.alignment);
      newParagraph.setBidi(paragraph.properties.rightToLeft);
      newParagraph.setPosition(this.currPosition.copy());
      return newParagraph;
   }

   private Paragraph createEmptyParagraph() throws InterruptedException {
      Paragraph newParagraph = new Paragraph();
      // Paragraphs without ParagraphData get the alignment the text box was built with, else "None".
      newParagraph.setAlignment(this.defaultAlignment);
      newParagraph.setPosition(this.currPosition.copy());
      return newParagraph;
   }

   /**
    * Reopens a paragraph after each newline, using the current source paragraph's properties when
    * one has been read and the default alignment otherwise.
    */
   private void resetCurrParagraph() throws InterruptedException {
      if (this.getParagraphData() != null) {
         this.currParagraph = this.createParagraph(this.getParagraphData());
      } else {
         this.currParagraph = this.createEmptyParagraph();
      }

   }
}
