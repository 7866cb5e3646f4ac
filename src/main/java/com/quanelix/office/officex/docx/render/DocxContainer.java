package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.numbering.DocxActiveNum;
import com.quanelix.office.officex.docx.parse.numbering.DocxNum;
import com.quanelix.office.officex.docx.parse.numbering.DocxNumData;
import com.quanelix.office.officex.docx.parse.numbering.DocxNumLvl;
import com.quanelix.office.officex.docx.parse.paragraph.DocxFrameProp;
import com.quanelix.office.officex.docx.parse.paragraph.DocxInd;
import com.quanelix.office.officex.docx.parse.paragraph.DocxPar;
import com.quanelix.office.officex.docx.parse.paragraph.DocxParagraphProperties;
import com.quanelix.office.officex.docx.parse.run.DocxRun;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxTextContent;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;
import com.quanelix.office.officex.layout.Barrier;
import com.quanelix.office.officex.layout.BlockLevelContent;
import com.quanelix.office.officex.layout.Character;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.layout.Paragraph;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.layout.SpaceCharacter;
import com.quanelix.office.officex.layout.TabCharacter;
import com.quanelix.office.officex.layout.Word;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Stack;

/**
 * Base for page, cell and text box containers in DOCX layout. Content goes in one piece at a time
 * through fitLineContent. Lines are closed through fitLine and paragraphs through fitParagraph.
 * Fields such as currPosition, currLine, currParagraph and the barrier list are inherited, and
 * these methods change them in place.
 */
public abstract class DocxContainer extends OfficeContainer {

    /**
     * Keeps track of that fact that we've hit a sectBreak nextPage
     */
    public boolean hitEndSection = false;
    /**
     * Flag that we've hit the end of the current page, i.e., we've filled the
     * width with text and or graphics, we've hit a page break, etc....
     */
    public boolean hitEndPage = false;
    /**
     * Keeps track of the info necessary for positioning the content.
     */
    private DocxActiveStyle activeStyle;
    /**
     * reference to the renderer
     */
    private DocxRender render;
    /**
     * The page number so that we can keep track of what page we're on.
     */
    private int pageNumber;
    /**
     * Flag telling the container we're in the middle of a tabAlign.
     */
    public boolean tabAligning = false;
    /**
     * True only while addTabAlignedWords is replaying the held content. While it is set,
     * fitLineContent places each piece at the current position without any wrapping checks.
     */
    public boolean addingTabAlignedWords = false;
    /**
     * When set in a bidi paragraph, placed content goes to the line's left-to-right list, and new
     * characters are added as Latin runs inside bidi words.
     */
    public boolean bidiLatinFlag = false;
    /**
     * List to keep all content that is to be moved to the tab position.
     */
    public ArrayList<LineContent> tabAlignedContent = new ArrayList<LineContent>();

    @Override
    public DocxParagraph getCurrParagraph() {
        // This cast assumes currParagraph is always null or a DocxParagraph. Every paragraph this
        // class creates is a DocxParagraph.
        return (DocxParagraph) this.currParagraph;
    }

    /**
     * @return the render
     */
    public DocxRender getRender() {
        return render;
    }

    /**
     * @param render the render to set
     */
    public void setRender(DocxRender render) {
        this.render = render;
    }

    /**
     * @return the activeStyle
     */
    public DocxActiveStyle getActiveStyle() {
        return activeStyle;
    }

    /**
     * @param aStyle the activeStyle to set
     */
    public void setActiveStyle(DocxActiveStyle aStyle) {
        this.activeStyle = aStyle;
    }

    /**
     * @param aPageNumber the pageNumber to set
     */
    public void setPageNumber(int aPageNumber) {
        this.pageNumber = aPageNumber;
    }

    /**
     * @return the pageNumber
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * @param parentContainer the parent container to add
     */
    public void addParents(DocxContainer parentContainer) {
        this.getParents().add(parentContainer);
    }

    public float getTop() {

        // This is the top margin as a distance from the container's top edge.
        return this.margins.getTop();

    }

    public float getBottom() {

        // This returns a Y coordinate, not a margin width. For example, a height of 1000 with a
        // bottom margin of 72 returns 928.
        return this.getHeight() - this.margins.getBottom();

    }

    public void addLineContentToContainer(ArrayList<LineContent> aList) throws InterruptedException {

        for (LineContent lineContent : aList) {
            // Each item goes through the full fitting loop in list order. The order matters
            // because every placement moves currPosition for the next item.
            this.fitLineContent(lineContent);
        }

    }

    public DocxContainer(DocxRender render) throws InterruptedException {

        setRender(render);
        // The style and page number are copied from the renderer when the container is built.
        // Later changes on the renderer are not seen unless the setters are called again.
        setActiveStyle(render.activeStyle);
        setPageNumber(render.currPageNumber);

    }

    /**
     * Draws this container.
     *
     * @param aPageRenderInfo
     */
    @Override
    public void draw(OfficePageRenderInfo aPageRenderInfo) throws InterruptedException {
        super.draw(aPageRenderInfo);
    }

    public void setPositon(Point pos) {
        this.pos = pos;
    }

    @Override
    public void move(Point pos) throws InterruptedException {

        super.move(pos);

    }

    /**
     * Finalizes a line (after we detect that it can't hold any more text)
     */
    public void finalizeLine() throws InterruptedException {

        // aligns items vertically
        this.alignLineVertically();
        // when we call fitLine(), that is the signal that it is time to finalize
        // the line.. therefore we must add the line to the paragraph.
        this.alignTextHorizontally();

        // Both alignment passes must run before the line is added. They fix the final positions
        // that the paragraph stores.
        this.currParagraph.addLine(this.currLine);
        // reposition our current position to the new spot

        this.moveToNewLine();

    }

    /**
     * This method is the core of the funcality behind fitting the words into
     * the appropriate place in the containers. One must go through the
     * obstacles and find a space where the current text will fit into. If it
     * will, just place it there. If it won't, then find the next line that it
     * will fit into. If none exist, move down to next line. If none exist, move
     * page forward.
     *
     * @param aLC
     */
    public void fitLineContent(LineContent aLC) throws InterruptedException {

        // if the line content is null just return
        if (null == aLC) {
            // Null is accepted because callers pass getCurrLineContent(), which is null after
            // placeContent.
            return;
        }
        // if we're currently tabAligning.. then add the words to an arraylist
        // unless the line content is not a character or word.. then add the
        // aligned content, and move on.
        if (this.tabAligning) {
            // check to see if we can add this content to the aligned list
            if ((aLC instanceof Word) || (aLC instanceof SpaceCharacter) || ((aLC instanceof Picture) && ((Picture) aLC).isInLine() == true)) {
                // While a tab alignment is pending, words, spaces and inline pictures are held
                // back. They are placed later, once their total width is known. Any other content
                // ends the alignment first, and then it is fitted normally below.
                this.tabAlignedContent.add(aLC);
            } else {

                // go ahead and finish the aligned content adding
                this.addTabAlignedWords();

            }
        }
        // This is not an else branch. addTabAlignedWords clears tabAligning, so the content that
        // ended the alignment is still fitted in the same call.
        if (!this.tabAligning) {
            // going to do something different if we've hit the bottom of the
            // textbox.. the char needs to be split in two.. and then we'll
            // finalize current line... the horizontal spacing of the two
            // characters will be messed up.. oh well.
            boolean done = false;
            // The loop repeats until one branch sets done. Branches that only move the position or
            // the line leave done false, so the content is retried at the new spot. The retry is
            // how content steps past barriers and down the page.
            do {
                // stop loading thread code.. if we were interrupted. This is 
                // here to try to reduce the woes of slow loading docs that
                // scroll and get allocation errors
                if (Thread.interrupted()) {

                    // Thread.interrupted() also clears the interrupt flag, so the thread stops
                    // only through this exception.
                    throw new InterruptedException();

                }

                if (getCurrLine() == null) {
                    // A new line starts at the paragraph's start X, including the first-line and
                    // hanging indents when this is the paragraph's first line.
                    this.createNewLine();
                }

                Line line = this.getCurrLine();

                // need to check for being rtl.. and ar if word has been adjusted..
                // and if not, try the adjustment.. what about words with more
                // than on java char? this is a big problem especially when
                // searching!!! so when ligatures happen... words will have a 
                // list of java chars and then java char count will not equal
                // character count
                if (aLC instanceof Word) {

                    // The Arabic adjustment runs before the range is measured, because it can
                    // change the word's width.
                    if (((Word) aLC).needsArabicAdjusted()) {

                        ((Word) aLC).tryArabicAdjustment();

                    }

                }


                // In a bidi paragraph the range extends to the left of currPosition.
                Range range = this.getContentRange(aLC);

                // get a list of invalid barriers
                ArrayList<Barrier> barriers = this.invalidBarriers(range);

                // get a distance to the top
                if (Barrier.containsType(barriers, Barrier.Type.TOPMARGIN)) {

                    // reposition our current area
                    this.currPosition.setY(this.getMargins().getTop());
                    // The shift is measured from the line's own Y, so content already on the line
                    // moves with it.
                    float moveY = this.getMargins().getTop() - line.getPosition().getY();
                    line.move(new Point(0, moveY));

                } else if (containsStartMargin(barriers) && this.isLineStartBlocked()) {

                    //place the tab into the new space
                    this.placeContent(aLC);
                    // The line start is past the right edge, so the content is placed anyway.
                    // Without this the loop would retry forever with nowhere to go.
                    done = true;

                } else if (this.containsStartMargin(barriers) && !this.isLineStartBlocked()) {

                    // need to check for empty line and NewLineCharacter
                    if (line.isEmpty() && aLC instanceof NewLineCharacter) {

                        // An empty line that holds only a paragraph mark still closes the line and
                        // the paragraph. The line's height then comes from the mark.
                        line.setFinalLine(true);
                        line.addLineContent(aLC);
                        this.fitLine();
                        this.fitParagraph();
                        done = true;

                    } else {

                        //move to the start of the line.. plus adjusting for indentation
                        float moveX = this.getBeginningOfLine();
                        this.currPosition.setX(moveX);
                        // The line moves only horizontally here, by the distance from its current
                        // X to the line start.
                        line.move(new Point(moveX - line.getPosition().getX(), 0));

                    }

                } else if (aLC instanceof NewLineCharacter) {

                    NewLineCharacter nlc = (NewLineCharacter) aLC;

                    // This is an empty line beside a graphic or table. The position jumps past the
                    // obstacle, to its left edge for bidi or its right edge otherwise, and the
                    // loop retries with done still false.
                    if (line.isEmpty() && (Barrier.containsType(barriers, Barrier.Type.GRAPHIC) || Barrier.containsType(barriers, Barrier.Type.TABLE))) {
                        Barrier barr = Barrier.getRightMostObstacle(barriers);

                        if (this.getCurrParagraph().isBidi()) {
                            getCurrPosition().setX(barr.getRange().getxMin());
                        } else {
                            getCurrPosition().setX(barr.getRange().getxMax());
                        }
                        done = false;

                    } else if (line.isEmpty() && this.containsEndMargin(barriers) && !this.isLineStartBlocked()) {

                        // This is an empty line that already reaches the end margin. The position
                        // moves down by the mark's height and back to the line start, and the loop
                        // retries.
                        currPosition.moveDown(aLC.getHeight());

                        currPosition.setX(getBeginningOfLine());
                        done = false;

                    } else if (nlc.isLineBreak()) {
                        // create a new line
                        line.setFinalLine(true);
                        // A line break closes only the line. The paragraph stays open for the
                        // content that follows.
                        line.addLineContent(aLC);
                        this.fitLine();
                        done = true;

                    } else if (this.getCurrParagraph().getXMLData() != null
                            && this.getCurrParagraph().getXMLData().getpStyle() != null && this.getCurrParagraph().getXMLData().getpStyle().contains("TOC")) {
                        // Paragraphs whose pStyle contains "TOC" close with a zero-height mark, so
                        // the mark adds no height to the last line.
                        line.setFinalLine(true);
                        // set the height to zero
                        aLC.setHeight(0);
                        line.addLineContent(aLC);
                        this.fitLine();
                        this.fitParagraph();
                        done = true;

                    } else {

                        // for now.. no matter what kind of new line we're using we are just going to stop.
                        // This is not a fully functional page layout for types t, pt.
                        line.setFinalLine(true);
                        line.addLineContent(aLC);
                        this.fitLine();
                        this.fitParagraph();
                        done = true;

                    }
                } else if (this.addingTabAlignedWords) {
                    // Held tab-aligned content is replayed without checking the margins.
                    // addTabAlignedWords has already set currPosition to the end of the tab.
                    this.placeContent(aLC);
                    done = true;

                } else if ((aLC instanceof TabCharacter)
                        && (((TabCharacter) aLC).isPTab())
                        && (((TabCharacter) aLC).goToNextLine)) {
                    // a pTab that asks for the next line always moves the X
                    // position to the start of a new line
                    this.fitLine();
                    // The old line is finalized first. The new line then takes its start position
                    // from the indents, and the tab is positioned there.
                    this.createNewLine();
                    // reset the boolean
                    ((TabCharacter) aLC).goToNextLine = false;
                    aLC.setPosition(new Point(this.currPosition.getX(), this.currPosition.getY()));
                    this.placeContent(aLC);
                    done = true;

                } else if (this.containsEndMargin(barriers)) {

                    // if the top of the text box is the same as the currY position.. and we
                    // know that the text starts before the barrier... just place it even if
                    // it exceeds the max x
                    // kinda unreliable and hard coded but hey it is necessary fo rnow
                    if (currPosition.getX() == line.getPosition().getX()) {
                        // This branch runs when nothing has been placed on the line yet. The
                        // content starts at the line start but still crosses the end margin.
                        if (aLC instanceof Graphics) {
                            this.placeContent(aLC);
                            done = true;

                        } else if (aLC instanceof Word) {
                            Barrier rightMargin = this.getBarrier(Barrier.Type.RIGHTMARGIN);
                            // The paragraph's indents push the line start past the right margin.
                            // The text falls back to the full width between the left and right
                            // margins.
                            if (this.getBeginningOfLine() > rightMargin.getRange().getxMin() && !this.currParagraph.isBidi()) {
                                Barrier leftMargin = this.getBarrier(Barrier.Type.LEFTMARGIN);
                                this.currPosition.setX(leftMargin.getRange().getxMax());
                                Word word = (Word) aLC;
                                float width = rightMargin.getRange().getxMin() - leftMargin.getRange().getxMax();
                                // go here if the word is a single char and it still dosn't fit
                                if (word.getCharacters().size() == 1) {
                                    float charWidth = word.getCharacters().get(0).getWidth();
                                    // need to check to make sure the char width is greater then
                                    // what the width is..
                                    if (width < charWidth) {
                                        // A single character wider than the full margin width is
                                        // placed anyway, and the line is closed. If it fits, done
                                        // stays false and the loop retries from the left margin.
                                        this.placeContent(aLC);
                                        this.fitLine();
                                        done = true;
                                        // need to add some width checks and stuff..
                                    }

                                } else {
                                    // get rid of any negs that we could possibly get
                                    float tempWidth = width;
                                    // set the position
                                    Word word2 = (Word) aLC;
                                    word2.setPosition(new Point(this.currPosition.getX(), this.currPosition.getY()));

                                    // splitIntoTwoWords is expected to return two entries. Entry 0
                                    // fits the width and entry 1 holds the rest. Entry 1 is kept
                                    // in currLineContent in case fitLine reflows to the next
                                    // column.
                                    ArrayList<LineContent> list = word2.splitIntoTwoWords(tempWidth);
                                    line.addLineContent(list.get(0));
                                    this.currLineContent = list.get(1);
                                    this.fitLine();

                                    // The rest is fitted recursively on the next line, unless the
                                    // page or text box has filled or nothing is left.
                                    if (!this.hitEndPage && !((Word) list.get(1)).getCharacters().isEmpty()) {
                                        this.fitLineContent(list.get(1));
                                    }
                                    done = true;

                                }

                            } else {
                                // if the start x is past the right margin position.. just
                                // use the height of the default font and then we can go
                                // ahead and fit the line
                                if (range.getxMin() > rightMargin.getPosition().getX()) {
                                    // The content starts beyond the right margin. The line takes
                                    // the height of the active style's font so it is not closed
                                    // with zero height.
                                    OfficeFont defaultFont = FontHelper.createFont(
                                            this.getRender(), this.getActiveStyle().rPr, false);

                                    line.setHeight(FontHelper.getFontMetrics(defaultFont.javaFont).getHeight());
                                    this.fitLine();

                                } else {

                                    // get rid of any negs that we could possibly get
                                    float tempWidth = rightMargin.getPosition().getX() - range.getxMin();
                                    // set the position
                                    Word word = (Word) aLC;
                                    word.setPosition(new Point(this.currPosition.getX(), this.currPosition.getY()));
                                    // if the word has at most one char and the line is
                                    // empty, add it as it is
                                    if (word.getCharacters().size() <= 1 && line.isEmpty()) {
                                        line.addLineContent(word);
                                        this.fitLine();

                                    } else {
                                        ArrayList<LineContent> list = word.splitIntoTwoWords(tempWidth);
                                        line.addLineContent(list.get(0));
                                        this.currLineContent = list.get(1);
                                        this.fitLine();
                                        if (!this.hitEndPage && !((Word) list.get(1)).getCharacters().isEmpty()) {
                                            this.fitLineContent(list.get(1));
                                        }
                                    }
                                    done = true;

                                }
                            }
                        } else if (aLC instanceof TabCharacter) {
                            // set position
                            this.placeContent(aLC);
                            done = true;
                        } else {
                            // just stop
                            done = true;
                        }
                    } else if (line.isEmpty()) {
                        //if line is empty, find charcacter with max height
                        if (aLC instanceof TabCharacter) {
                            line.setHeight(((TabCharacter) aLC).getFontMetrics().getHeight());
                        } else if (aLC instanceof SpaceCharacter) {
                            line.setHeight(((SpaceCharacter) aLC).getFontMetrics().getHeight());
                        } else if (aLC instanceof Word) {
                            Word aWordLc = (Word) aLC;
                            // Code 160 is a no-break space. Its full font height is forced onto
                            // the line, because measuring its glyph alone would give a shorter
                            // line.
                            if (aWordLc.getCharacters().size() == 1
                                    && aWordLc.getCharacters().get(0).character == 160) {

                                float charHeight = aWordLc.getCharacters().get(0).getFontMetrics().getHeight();
                                // if the char is a NBSPACE apply the 
                                // font height to the contents height 
                                // so the whole font is applied
                                line.overrideContentsHeight(charHeight);
                                line.setHeight(charHeight);

                            } else {
                                line.setHeight(aLC.getHeight());
                            }

                        } else {
                            line.setHeight(aLC.getHeight());
                        }

                        // create new line
                        this.fitLine();

                    } else if (aLC instanceof TabCharacter) {

                        TabCharacter tab = (TabCharacter) aLC;

                        // A "default" tab that crosses the end margin moves to the start of a
                        // fresh line. Other tab types stay on this line.
                        if (tab.getType().equals("default")) {

                            this.fitLine();
                            this.createNewLine();
                            // set position
                            tab.setPosition(new Point(this.currPosition.getX(), this.currPosition.getY()));
                            this.placeContent(aLC);

                            done = true;

                        } else {

                            this.placeContent(aLC);
                            done = true;

                        }

                    } else if (!(aLC instanceof SpaceCharacter)) {

                        // create new line
                        this.fitLine();
                        // When fitLine has moved to a new page, column or section, it has already
                        // refitted this content. The flags are cleared so that later calls can see
                        // new hits.
                        if (this.hitEndSection || this.hitEndPage) {

                            done = true;
                            this.hitEndPage = false;
                            this.hitEndSection = false;

                        }

                    } else if (aLC instanceof SpaceCharacter) {

                        this.placeContent(aLC);
                        done = true;

                    }

                } else if (barriers.isEmpty()
                        || Barrier.containsType(barriers, Barrier.Type.BOTTOMMARGIN)
                        || Barrier.containsType(barriers, Barrier.Type.FOOTER)) {

                    // if current line does not start with a space
                    if ((null != this.getCurrParagraph()) && (this.getCurrParagraph().getLines().size() >= 1)
                            && line.hasOnlySpaces() && (aLC instanceof SpaceCharacter)) {
                        // do nothing...
                    } else {
                        // we made it this far, we must be okay
                        this.placeContent(aLC);
                    }
                    done = true;

                } else if (Barrier.containsType(barriers, Barrier.Type.GRAPHIC)
                        || Barrier.containsType(barriers, Barrier.Type.TABLE)) {

                    // Both margin barriers are assumed to exist here. getBarrier returns them by
                    // type.
                    Barrier leftMargin = this.getBarrier(Barrier.Type.LEFTMARGIN);
                    Barrier rightMargin = this.getBarrier(Barrier.Type.RIGHTMARGIN);
                    //need to get left most object and set position at its right side
                    if (this.currParagraph.isBidi()) {
                        Barrier barr = Barrier.getLeftMostObstacle(barriers);
                        // Bidi case: the content does not fit between the left margin and the
                        // leftmost obstacle.
                        if ((barr.getRange().getxMin() - aLC.getWidth()) <= leftMargin.getRange().getxMax()) {
                            // The obstacle also reaches the right margin, so no space is left on
                            // this band. The line moves below the obstacle.
                            if ((barr.getRange().getxMax()) >= (rightMargin.getRange().getxMin() - aLC.getWidth())) {
                                // reposition our current area
                                this.currPosition.setY(barr.getRange().getyMax());
                                line.move(new Point(0, this.currPosition.getY() - line.getPosition().getY()));
                            } else if (!line.isEmpty()) {
                                //finalize current line if line is not empty
                                this.fitLine();
                                if (this.hitEndSection || this.hitEndPage) {

                                    done = true;
                                    this.hitEndPage = false;
                                    this.hitEndSection = false;

                                }
                            } else {
                                // reposition our current area
                                this.currPosition.setY(barr.getRange().getyMax());
                                line.move(new Point(0, this.currPosition.getY() - line.getPosition().getY()));
                            }


                        } else {
                            // The right indent is added to the left margin's edge, because the
                            // line ends on the left side in a bidi paragraph.
                            float xPosition = leftMargin.getRange().getxMax();
                            // add the right indent
                            if (currParagraph != null && currParagraph.getIndent() != null
                                    && currParagraph.getIndent().getRight() != null) {
                                xPosition += currParagraph.getIndent().getRight();
                            }

                            if ((barr.getRange().getxMin() - aLC.getWidth()) <= xPosition) {
                                // reposition our current area
                                this.currPosition.setY(barr.getRange().getyMax());
                                line.move(new Point(0, this.currPosition.getY() - line.getPosition().getY()));
                            } else {
                                // There is room to the left of the obstacle, so X jumps to the
                                // obstacle's left edge and the loop retries.
                                this.currPosition.setX(barr.getRange().getxMin());
                            }
                        }

                    } else {
                        Barrier barr = Barrier.getRightMostObstacle(barriers);

                        // Left-to-right case: the rightmost obstacle reaches the right margin.
                        if ((barr.getRange().getxMax()) >= rightMargin.getRange().getxMin()) {
                            // The obstacle also covers the left margin, so the whole band is
                            // blocked. The position drops to the obstacle's bottom edge.
                            if ((barr.getRange().getxMin()) <= leftMargin.getRange().getxMax()) {
                                // reposition our current area
                                this.currPosition.setY(barr.getRange().getyMax());
                                line.move(new Point(0, this.currPosition.getY() - line.getPosition().getY()));
                            } else if (!line.isEmpty()) {
                                //finalize current line if line is not empty
                                this.fitLine();
                                if (this.hitEndSection || this.hitEndPage) {

                                    done = true;
                                    this.hitEndPage = false;
                                    this.hitEndSection = false;

                                }
                            } else {
                                // reposition our current area
                                this.currPosition.setY(barr.getRange().getyMax());
                                line.move(new Point(0, this.currPosition.getY() - line.getPosition().getY()));
                            }


                        } else {
                            // set xPos - right indent if necessary
                            float xPosition = rightMargin.getRange().getxMin();
                            if (currParagraph != null && currParagraph.getIndent() != null
                                    && currParagraph.getIndent().getRight() != null) {
                                xPosition -= currParagraph.getIndent().getRight();
                            }

                            // Example: an obstacle ending at x=300, a word 50 wide and a usable
                            // edge at 340 give 350 ≥ 340, so the line drops below the obstacle.
                            if ((barr.getRange().getxMax() + aLC.getWidth()) >= xPosition) {
                                // reposition our current area
                                this.currPosition.setY(barr.getRange().getyMax());
                                line.move(new Point(0, this.currPosition.getY() - line.getPosition().getY()));
                            } else {
                                // Otherwise the content continues to the right of the obstacle.
                                this.currPosition.setX(barr.getRange().getxMax());
                            }
                        }
                    }

                }

            } while (done == false);

        }

    }

    /**
     * Fits the current line into the container, moving on to the next page or
     * column when the line hits the lower margin.
     *
     * @throws InterruptedException
     */
    public void fitLine() throws InterruptedException {

        boolean done = false;
        do {
            // stop loading thread code.. if we were interrupted. This is 
            // here to try to reduce the woes of slow loading docs that
            // scroll and get allocation errors
            if (Thread.interrupted()) {

                throw new InterruptedException();

            }

            if (getCurrLine() == null) {
                // There is nothing to fit. This happens after moveToNewLine has cleared the line.
                break;
            }

            boolean needsFinalized = false;

            // get a list of invalid barriers
            ArrayList<Barrier> barriers = this.invalidBarriers(this.getCurrLine().getRange());

            // A line is finalized whenever it touches a graphic, table, end, upper or start
            // margin, or no barrier at all. Any other barrier is only handled by the lower-margin
            // check below.
            if (!barriers.isEmpty()
                    && !Barrier.containsType(barriers, Barrier.Type.GRAPHIC)
                    && !Barrier.containsType(barriers, Barrier.Type.TABLE)
                    && !containsEndMargin(barriers)
                    && !containsUpperMargin(barriers)
                    && !containsStartMargin(barriers)) {

                needsFinalized = false;

            } else {

                needsFinalized = true;

            }


            // check for the bottom border
            if (this.containsLowerMargin(barriers)) {

                // The container is still empty and this first line is taller than the usable
                // height. The line is kept anyway, so an oversized first line cannot loop from
                // page to page.
                if (this.getBlc().size() == 0 && currParagraph.lines.size() == 0 &&
                        currLine.getHeight() > (getBottom() - getTop())) {

                    finalizeLine();
                }       
                
                // indicate that we've hit the end of the page/cell/textbox
                if (this instanceof DocxTextBox) {

                    // A text box has no next page. The line is finalized and hitEndPage tells
                    // callers to stop adding content.
                    finalizeLine();
                    done = true;
                    hitEndPage = true;

                } else if (this instanceof DocxPage) {

                    DocxPage myPage = (DocxPage) this;

                    // The page is on its last column, so the renderer starts a new page.
                    if (this.getRender().currColumnNumber == myPage.getNumColumn()) {

                        boolean lastColumn = this.getRender().isLastSectBlc();
                        // need to check the last line here to see if it conatins a 
                        // newLineCharacter.. if it does.. and the barrier is nextPage...
                        // then we need to clear the line and don't add it....
                        if (lastColumn && null != currLine) {

                            // On the last section block, a line that holds only a paragraph mark
                            // is dropped instead of opening a page that would stay empty. The
                            // get(0) call needs at least one item.
                            if (1 == currLine.getLineContent().size() && currLine.getLineContent().get(0) instanceof NewLineCharacter) {

                                // this will remove it from our layout...
                                currLine.lineContent.clear();

                            } else {

                                this.getRender().setupNextPage();

                            }

                        } else {

                            this.getRender().setupNextPage();

                        }

                        hitEndPage = true;
                        done = true;

                    } else {

                        // This is the same rule as above. A line with only a mark is discarded
                        // when moving to the next column.
                        if (1 == currLine.getLineContent().size() && currLine.getLineContent().get(0) instanceof NewLineCharacter) {

                            // this will remove it from our layout...
                            currLine.lineContent.clear();

                        } else {

                            myPage.goToNextColumn();

                        }

                        LineContent lastContent = null;
                        // The line's content is copied before currLine is cleared, so it can be
                        // refitted in the new column.
                        ArrayList<LineContent> content = new ArrayList<LineContent>(currLine.lineContent);

                        if (null != this.getCurrLineContent()) {

                            // The content waiting in currLineContent, such as the rest of a split
                            // word, is refitted after the line's content to keep its order.
                            lastContent = this.getCurrLineContent();

                        }

                        // need to reset the current line
                        currLine = null;

                        // readd the content
                        for (LineContent lineContent : content) {

                            this.fitLineContent(lineContent);

                        }

                        if (null != lastContent) {

                            this.fitLineContent(lastContent);

                        }

                        // hitEndSection tells the caller in fitLineContent that the content has
                        // already been refitted.
                        hitEndSection = true;
                        done = true;

                    }

                }

            } else if (needsFinalized == true) {

                // check to see if we've finished filling in a frame.. and if so.. move the line to a new space
                if (this instanceof DocxTextBox && !((DocxTextBox) this).isFrame) {

                    // adjust the height to include the margin as well two
                    float bottom = ((DocxTextBox) this).getMargins().getBottom();

                    // A non-frame text box whose line starts below its bottom margin is moved on
                    // without being added to the paragraph.
                    if (currLine.getPosition().getY() > this.height - bottom) {

                        this.moveToNewLine();

                    } else {

                        // finalize the line
                        this.finalizeLine();

                    }

                } else {

                    // finalize the line
                    this.finalizeLine();

                }

                done = true;

            }

        } while (done == false);

    }

    /**
     * This method is responsible to adjust the current height, and add the
     * current content to the current line content.
     *
     * @param graphics
     */
    public void addGraphicToLine(Graphics graphics) throws InterruptedException {

        // add the existing line content 
        this.fitLineContent(this.getCurrLineContent());
        // set the new graphic as the line content
        this.setCurrLineContent(graphics);

        this.fitLineContent(graphics);

    }

    /**
     * This method get called whenever a new paragraph is started. This method
     * will finalize the last paragraph and setup the next paragraph.
     */
    public void fitParagraph() throws InterruptedException {

        // Any held tab-aligned content is placed before the paragraph closes.
        if (this.tabAligning) {

            this.addTabAlignedWords();

        }

        if (this.currParagraph != null) {

            // here is when we have to re-set the size in case it is affected by indentation
            if (this.getCurrParagraph().getIndent() != null && this.getCurrParagraph().getIndent().getRight() != null) {

                // need to move across all right barriers

                for (Barrier b : this.getBarriers()) {

                    if (b.type == Barrier.Type.RIGHTMARGIN) {

                        // Every right-margin barrier is narrowed by the closing paragraph's right
                        // indent. This change stays on the barriers after the paragraph ends.
                        b.setWidth(b.getWidth() - this.getCurrParagraph().getIndent().getRight());

                    }

                }



            }
            this.addParagraphToContainer();
            // reset the current pararaph to trigger the start of a new paragraph.
            if (!hasContextualSpacingWithNext()) {
                this.getCurrPosition().moveDown(this.getCurrParagraph().getSpAfter());
            }
            // The new paragraph has no properties until setUpParagraph fills them.
            setCurrParagraph(new DocxParagraph());
        }
    }

    /**
     * This method returns the x coordinate for assigning the next line created.
     * It will take into account the indentation and the margins.
     *
     * @return
     */
    public float getBeginningOfLine() {

        // Bidi lines start at the right edge and move left. Other lines start at the left edge.
        if (this.currParagraph.isBidi()) {

            return this.getRightStartOfLine();

        } else {

            return this.getLeftStartOfLine();

        }


    }

    /**
     * This method is responsible for setting up the current paragraph. It is a
     * long and winding complex process, and thus needs its own little space to
     * work in. This method first must figure out all of the formatting element
     * that effect spacing. It then needs to add the appropriate spacing. Then
     * it must creat the paragraph and get it ready to receive content to work
     * with. Another critical element is adjusting the positioning to work with
     * indentation.
     */
    public void setUpParagraph() throws InterruptedException {

        // Uses the container's own active style.
        this.setUpParagraph(this.getActiveStyle());

    }

    public void setUpParagraph(DocxActiveStyle aAStyle) throws InterruptedException {

        int resolution = this.render.getResolution();
        DocxParagraphProperties pPr = null;

        if (aAStyle.rPr != null) {
            // The copy is thrown away. Only pPr is copied and used.
            aAStyle.rPr.copy();
        }

        if (aAStyle.pPr != null) {

            pPr = aAStyle.pPr.copy();

        }

        //create para if null
        if (this.getCurrParagraph() == null) {
            this.currParagraph = new DocxParagraph();
        }
        // pass the propeties along to the paragraph
        if (null != pPr) {
            this.getCurrParagraph().setPropertiesFromParagraphData(pPr);
        }

        // at this point, we need to adjust the indentation...

        this.setUpIndents();

        // now we can figure out what the spacing before will be.
        this.getCurrParagraph().setSpacingInfo(resolution, this.getLastParagraph());

        // pass the line spacing to the current line
        if (this.currLine != null) {
            this.currLine.setSpacingRule(this.getCurrParagraph().getLineSpacingRule());
            this.currLine.setSpacingValue(this.getCurrParagraph().getLineSpacingValue());
        }

        // add the spacing before
        this.applySpacingBefore();

        // reset the spacing values for the paragraphs position...
        this.currParagraph.setPosition(new Point(this.currParagraph.getPosition().getX(), this.currPosition.getY()));

    }

    /**
     * This method is responsible for taking the info from the old line, and
     * creating the next line up. It needs to adjust the X position to the
     * beginning of the line regardless of stuff happening. This takes into
     * account obstacles and such.
     */
    public void moveToNewLine() {
        // if the current line is the final line.. then lets calculate the endLineSp.  Do this before moving.
        if (this.currLine.isFinalLine()) {

            this.getCurrParagraph().calcEndLineSp(this.render.getResolution());

        }

        // The next line's X is the line start plus the paragraph indent. The Y advances by the
        // finished line's height.
        this.currPosition.setX(this.getBeginningOfLine() + this.getCurrParagraph().getParagraphIndent());
        this.currPosition.setY(this.currPosition.getY() + this.currLine.getHeight());

        this.currLine = null;

    }

    /**
     * This method will create a new line. It is necessary to set its undelying
     * spacing rule, spacing value and its position. All data is transfered from
     * the current paragraph.
     */
    public void createNewLine() throws InterruptedException {

        if (!this.currParagraph.isBidi()) {

            // The X position is reset from the container's margins, not from the barriers. Indents
            // are then added on top.
            this.currPosition.setX(this.getMargins().getLeft());

        } else {

            this.currPosition.setX(this.getWidth() - this.getMargins().getRight());

        }
        // move our X position to the appropriate level... taking into account the indentation and such.
        this.currPosition.moveRight(this.getCurrParagraph().getParagraphIndent());

        // figure out if we should move over an additional amount.
        if (this.currParagraph.lines.size() == 0) {

            // The hanging and first-line indents apply only to a paragraph's first line.
            this.currPosition.moveRight(this.getCurrParagraph().getHangingIndent());
            this.currPosition.moveRight(this.getCurrParagraph().getFirstLineIndent());

        }

        // if the x position is negative.. and this is from a docx cell.. then
        // the position must have moved into Bidi range.
        if (this.currPosition.getX() < 0 && this instanceof DocxCell) {
            // we just reset the x to the margin
            this.currPosition.setX((float) 0);
            // In a cell, an indent that would push X below 0 falls back to the plain margin edge.
            if (!this.currParagraph.isBidi()) {

                this.currPosition.setX(this.getMargins().getLeft());

            } else {

                this.currPosition.setX(this.getWidth() - this.getMargins().getRight());

            }

        }

        this.currLine = new Line();

        // The point is copied so that later moves of currPosition do not move the line.
        this.currLine.setPosition(new Point(this.getCurrPosition().getX(), this.getCurrPosition().getY()));


        // add the spacing rule and value
        DocxParagraph docParagraph = (DocxParagraph) this.currParagraph;
        this.currLine.setSpacingRule(docParagraph.getLineSpacingRule());
        this.currLine.setSpacingValue(docParagraph.getLineSpacingValue());

    }

    /**
     * This method calculates our contents height, from our top down to the
     * lowest block level content.
     *
     * @return the contents height, never negative
     */
    @Override
    public float calcContentHeight() {

        float maxY, startY;

        startY = this.getPosition().getY();
        // maxY starts at 0, so content above Y 0 adds nothing. The result is clamped to 0 or more.
        maxY = 0;

        for (BlockLevelContent content : this.getBlc()) {

            if (content.getPosition() == null) {

                continue;

            }

            if (content instanceof Paragraph) {

                Paragraph paragraph = (Paragraph) content;
                if (paragraph.getPosition().getY() + paragraph.getHeight() > maxY) {

                    maxY = paragraph.getPosition().getY() + paragraph.getHeight();

                }

            } else {

                if (content.getPosition().getY() + content.getHeight() > maxY) {

                    maxY = content.getPosition().getY() + content.getHeight();

                }

            }

        }
        float diff = maxY - startY;

        return Math.max(diff, 0);

    }

    /**
     * Returns the lowest Y reached by any content. A paragraph adds its last line's descent and
     * leading to the running maximum. That maximum can include earlier content, so one paragraph's
     * extra can stack on another's.
     */
    public float calcContentBottom() {

        float bottom = 0;

        for (BlockLevelContent content : this.getBlc()) {

            if (content.getPosition() == null) {

                continue;

            }

            bottom = Math.max(content.getPosition().getY() + content.getHeight(), bottom);

            if (content instanceof Paragraph) {

                if (((Paragraph) content).getLastLine() != null) {

                    bottom += ((Paragraph) content).getLastLine().getDescendingHeight() + ((Paragraph) content).getLastLine().getLeading();

                }

            }

        }

        return bottom;

    }

    /**
     * This method gets called whenever we hit a ending tab character... and
     * this will allow us to go back and adjust the currently held words so that
     * the end of the last word will be at the position that is defined.
     *
     */
    public void addTabAlignedWords() throws InterruptedException {

        // The flags are switched before the replay, so content is placed directly and not queued
        // again.
        this.tabAligning = false;
        this.addingTabAlignedWords = true;
        // we need to calculate our total width

        float totalWidth = 0;

        for (LineContent lineContent : this.tabAlignedContent) {

            totalWidth += lineContent.getWidth();

        }

        if (getCurrLine() == null) {
            this.createNewLine();
        }

        // now we change the position of the tab while taking into thought
        // the tab type being employed.
        if (this.currLine.lineContent.size() > 0) {

            // The tab being aligned must be the last item on the line. Otherwise no width is
            // adjusted.
            LineContent lastContent = this.currLine.lineContent.get(this.currLine.lineContent.size() - 1);

            if (lastContent instanceof TabCharacter) {

                TabCharacter tab = (TabCharacter) lastContent;

                float newTabWidth = 0;

                if (tab.getType().equals("right")) {

                    // if the tab type is a right align... then we move the 
                    // position of the following words so that they will end
                    // at the tab stop.
                    tab.manualWidth = false;
                    // Right tab example: a tab 120 wide before content 80 wide becomes 40 wide, so
                    // the content ends where the tab stop was.
                    newTabWidth = tab.getWidth() - totalWidth;

                } else if (tab.getType().equals("center")) {

                    // Center tab example: a tab 120 wide before content 80 wide becomes 80 wide,
                    // so the content is centered on the old tab end.
                    newTabWidth = (tab.getWidth() - (totalWidth / 2));

                }

                // check for a negative.. and if so setit as the only thing
                if (newTabWidth > 0) {
                    // Content wider than the tab reduces it to zero width and does not push it
                    // backwards.
                    tab.setWidth(newTabWidth);

                } else {

                    tab.setWidth(0);

                }

                // The replay starts at the tab's new right edge.
                this.currPosition = new Point(tab.getPosition().getX() + tab.getWidth(), tab.getPosition().getY());



            }

        }

        for (LineContent lineContent : this.tabAlignedContent) {

            this.fitLineContent(lineContent);

        }

        // just clear up the flag.
        this.addingTabAlignedWords = false;

    }

    @Override
    public ArrayList<Graphics> getAllGraphicsInTable(DocxTable table) {
        ArrayList<Graphics> graphicsInTable = new ArrayList<Graphics>();

        // A stack is used instead of recursion so that deeply nested tables are gathered with no
        // extra call depth. The order of the results is not the order in the document.
        Stack<BlockLevelContent> contentStack = new Stack<BlockLevelContent>();
        for (DocxCell cell : table.getCells()) {
            for (BlockLevelContent content : cell.getBLC()) {
                contentStack.push(content);
            }
        }

        while (!contentStack.isEmpty()) {
            BlockLevelContent content = contentStack.pop();

            if (content instanceof Paragraph) {
                graphicsInTable.addAll(getGraphicInPara((Paragraph) content));
            } else if (content instanceof DocxTable) {
                for (DocxCell cell : ((DocxTable) content).getCells()) {
                    for (BlockLevelContent cellContent : cell.getBLC()) {
                        contentStack.push(cellContent);
                    }
                }
            }
        }

        return graphicsInTable;
    }

    @Override
    public ArrayList<Graphics> getGraphicInPara(Paragraph para) {
        ArrayList<Graphics> graphics = new ArrayList<Graphics>();

        // This includes graphics anchored to the paragraph as well as those held on each of its
        // lines.
        for (Graphics g : para.getGraphics()) {
            graphics.add(g);
        }

        for (Line l : para.getLines()) {
            for (Graphics g : l.getGraphics()) {
                graphics.add(g);
            }
        }

        return graphics;
    }

    /**
     * This method compares the frame passed to see if it is indeed the same
     * frame from the check paragraphs
     *
     * @param textFrame
     * @return the matching frame, or null if none is found
     */
    public DocxFrame findExistingFrame(DocxFrameProp textFrame) {

        //check the internal Graphics for textboxes
        for (Graphics graphics : this.getGraphics()) {

            // Frames stored directly on the container are searched first, then frames inside its
            // paragraphs. The first match wins.
            if (!(graphics instanceof DocxFrame)) {

                continue;

            }

            DocxFrame frameGraphic = (DocxFrame) graphics;

            if (textFrame.isSameFrame(frameGraphic.getFrameProperties())) {

                return frameGraphic;

            }

        }

        // next we need to see if the paragraphs have the frame in them
        for (BlockLevelContent content : this.getBlc()) {

            // if its not a paragraph, ignore it.
            if (!(content instanceof Paragraph)) {

                continue;

            }

            Paragraph paragraph = (Paragraph) content;

            for (Graphics graphic : paragraph.getGraphics()) {

                // ignore stuff that is not a textbox
                if (!(graphic instanceof DocxFrame)) {

                    continue;

                }

                DocxFrame frameGraphic = (DocxFrame) graphic;

                // if we found the matching frame... return it.
                if (textFrame.isSameFrame(frameGraphic.getFrameProperties())) {

                    return frameGraphic;

                }

            }

        }

        // we didn't find a textbox above.. so we just return a null answer
        return null;

    }

    /**
     * This method is called to place the new LC.
     *
     * @param aLC
     */
    void placeContent(LineContent aLC) throws InterruptedException {

        // now we position the content item..
        float currX = this.currPosition.getX();
        float currY = this.currPosition.getY();

        // set its position
        aLC.setPosition(new Point(currX, currY));

        // now we must check for the applying of bidi
        if (aLC instanceof Word) {

            Word word = (Word) aLC;

            // Bidi words are laid out right to left from currX. Each character's position is its
            // left edge after stepping back by its width.
            if (this.currParagraph.isBidi()) {
                // we will cycle reverse through the word's characters and reposition them
                for (int i = word.getCharacters().size() - 1; i >= 0; i--) {

                    Character character = word.getCharacters().get(i);
                    currX -= character.getWidth();
                    character.setPosition(new Point(currX, currY));

                }

            } else {

                // set the position of the individual characters.
                for (Character c : word.getCharacters()) {

                    c.setPosition(new Point(currX, currY));
                    currX += c.getWidth();
                }

            }

        } else if (aLC instanceof DocxPicture) {

            // we've got an in lined picture made by a bullets symbol
            // here is when we have to reposition the content so that when 
            // rtl the bullet shows up on the right side of the wrapping edge
            if (this.currParagraph.isBidi()) {

                // An inline bullet picture in a bidi paragraph is shifted so its right edge sits
                // at the current X.
                aLC.setPosition(new Point(currX - aLC.getWidth(), currY));

            }

        }

        if (this.currParagraph.isBidi() && this.bidiLatinFlag) {

            // Left-to-right text inside a bidi paragraph goes to a separate list on the line.
            this.getCurrLine().addLtrBidiContent(aLC);

        } else {

            this.getCurrLine().addLineContent(aLC);

        }
        // The pending content is cleared once it is placed, so the same content is not fitted
        // twice.
        this.setCurrLineContent(null);

        // add it to the current width position.
        if (this.currParagraph.isBidi()) {

            this.currPosition.moveLeft(aLC.getWidth());

        } else {

            this.currPosition.moveRight(aLC.getWidth());

        }

    }

    /**
     * This method goes through the contents of our line and adjusts their
     * position... taking into account their height.
     */
    private void alignLineVertically() throws InterruptedException {

        Line line = this.currLine;

        // Every item is set to the line's baseline. Text is placed on it, and graphics are then
        // raised by their height so their bottom rests on it.
        float baseline = line.getPosition().getY() + line.getAscendingHeight();

        for (LineContent lineContent : line.getLineContent()) {

            // The X from placement is kept. Only Y changes.
            float currX = lineContent.getPosition().getX();

            lineContent.setPosition(new Point(currX, baseline));

            // if bidi we will have to be responsible for setting up the chars.
            if (lineContent instanceof Word) {

                Word word = (Word) lineContent;

                if (this.currParagraph.isBidi()) {

                    // we will cycle reverse through the word's characters and reposition them
                    for (int i = word.getCharacters().size() - 1; i >= 0; i--) {

                        Character character = word.getCharacters().get(i);
                        currX -= character.getWidth();
                        character.setPosition(new Point(currX, baseline));

                    }

                } else {

                    // set the position of the individual characters.
                    for (Character character : word.getCharacters()) {

                        character.setPosition(new Point(currX, baseline));
                        currX += character.getWidth();

                    }

                }

            }
            // graphics sit on the baseline
            if (lineContent instanceof Graphics) {
                lineContent.setPosition(new Point(lineContent.getPosition().getX(),
                        baseline - lineContent.getHeight()));
            }

        }

    }

    @Override
    public ArrayList<Barrier> invalidBarriers(Range range) {
        ListIterator<Barrier> iterator = getBarriers().listIterator();
        ArrayList<Barrier> invalidBarriers = new ArrayList<Barrier>();

        while (iterator.hasNext()) {
            Barrier barrier = iterator.next();
            // The barrier range is rebuilt on each call, so the indent changes below never touch
            // the stored barriers.
            Range barrierRange = new Range(barrier.getPosition(), barrier.getWidth(), barrier.getHeight());

            // new code here for dealing with the paragraph margins and such
            if (null != this.currParagraph && this.currParagraph.getIndent() != null) {

                DocxInd indent = this.currParagraph.getIndent();

                if (barrier.type == Barrier.Type.LEFTMARGIN) {

                    if (this.currParagraph.isBidi()) {

                        // move the right boundary in for a Right 
                        // to Left paragraph that also has a Right indent
                        if (indent.getRight() != null) {

                            // In a bidi paragraph the left-margin barrier grows by the right
                            // indent. The indents follow the reading direction.
                            barrierRange.setxMax(barrierRange.getxMax() + indent.getRight());

                        }

                    } else {

                        if (indent.getLeft() != null) {

                            barrierRange.setxMax(barrierRange.getxMax() + indent.getLeft());

                        }
                        // also need to account for the hanging or firstLine indents
                        if (this.currParagraph.lines.size() == 0) {
                            if (indent.getHanging() != null) {

                                // Hanging moves the first line outward and firstLine moves it
                                // inward. Both apply only before the paragraph has any lines,
                                // matching getLeftStartOfLine.
                                barrierRange.setxMax(barrierRange.getxMax() - indent.getHanging());

                            }

                            if (indent.getFirstLine() != null) {

                                barrierRange.setxMax(barrierRange.getxMax() + indent.getFirstLine());

                            }
                        }

                    }

                } else if (barrier.type == Barrier.Type.RIGHTMARGIN) {

                    if (this.currParagraph.isBidi()) {

                        if (indent.getLeft() != null) {

                            barrierRange.setxMin(barrierRange.getxMin() - indent.getLeft());

                        }
                        // also need to account for the hanging or firstLine indents
                        if (this.currParagraph.lines.size() == 0) {
                            if (indent.getHanging() != null) {

                                // This mirrors the left-to-right case for bidi paragraphs, on the
                                // right-margin barrier.
                                barrierRange.setxMin(barrierRange.getxMin() + indent.getHanging());

                            }

                            if (indent.getFirstLine() != null) {

                                barrierRange.setxMin(barrierRange.getxMin() - indent.getFirstLine());

                            }
                        }

                    } else if (indent.getRight() != null) {

                        barrierRange.setxMin(barrierRange.getxMin() - indent.getRight());

                    }

                }


            }// end check for paragraph margins

            // Any barrier that overlaps or touches the range counts as blocking.
            if (!Range.areRangesSeparate(barrierRange, range)) {

                invalidBarriers.add(barrier);

            }
        }

        return invalidBarriers;
    }

    public void createParagraphAndAddNumInfo(DocxParagraphProperties props, DocxPar par, DocxActiveStyle activeStyle) throws InterruptedException {


        this.setUpParagraph(activeStyle);

        // now we have to add the numbering symbol if we have one..

        if (null != props) {
            //prioritize paragraph property over style property
            boolean rtl = ((props.getrPr() != null && props.getrPr().rtl != null && props.getrPr().rtl.booleanValue()) || (props.bidi != null && props.bidi.booleanValue()));

            if (rtl) {

                this.getCurrParagraph().setBidi(true);

            }

            addNumberingSymbol(par, activeStyle);

            // if we're right to left.. move the trailing . of the numbering text to the front
            if (rtl && par != null && par.runs != null && par.runs.size() > 0) {

                if (par.runs.get(0).isNumberingRun) {
                    // The first run part of the numbering run is assumed to be text. Example: "1."
                    // becomes ".1", so the dot shows on the leading side in right-to-left text.
                    String tempText = ((DocxTextContent) par.runs.get(0).runParts.get(0)).getText();

                    // only change it if it's text ends with a .
                    if (tempText.endsWith(".")) {
                        ((DocxTextContent) par.runs.get(0).runParts.get(0)).setText("." + tempText.substring(0, tempText.length() - 1));
                    }

                }

            }

        } else {

            this.getCurrParagraph().setBidi(false);

        }


    }

    public void addGraphicToContainer(Graphics graphic) {

        // cells always add the graphic to the current paragraph, whether or
        // not it is anchored to the paragraph
        if (graphic.getParaAnchX() || graphic.getParaAnchY() || this instanceof DocxCell) {
            // Anchoring on either axis puts the graphic on the paragraph. It stays in the
            // container too unless it is anchored on both axes, so it can be in both.
            this.getCurrParagraph().addGraphic(graphic);
        }
        if (!(graphic.getParaAnchX() && graphic.getParaAnchY())) {
            this.addGraphic(graphic);
        }

    }

    private void addNumberingSymbol(DocxPar par, DocxActiveStyle activeStyle) {

        DocxRun numSymbol = new DocxRun();
        // first we gotta find out if we have a numbering symbol...

        if (activeStyle.pPr.getNumPr() != null) {

            DocxNumData numData = activeStyle.pPr.getNumPr();

            // A numPr with no numId adds no symbol. A numId of 0 or less also adds nothing.
            if (numData.getNumId() == null) {

                // do nothing
                return;
            }
            int numID = numData.getNumId().intValue();
            // The level defaults to 0 when ilvl is absent.
            int ilvl = 0;
            if (numID > 0) {

                // so here we have a numbering symbol... so now we gotta find the numbering symbol and create a run.
                // this will help with List numbers
                if (null != numData.getiLvl()) {

                    ilvl = numData.getiLvl().intValue();

                }
                // get the appropriate lvl
                DocxNum num = render.parsedDocument.nums.get(numID);
                DocxNumLvl numLvl = num.getNumLvl(ilvl, render.parsedDocument);

                // create the id.
                if (!render.activeNums.containsKey(num.getAbstractNumId())) {

                    render.activeNums.put(num.getAbstractNumId(), new DocxActiveNum());

                }
                // create the run
                numSymbol = render.activeNums.get(num.getAbstractNumId()).getNumberingSymbol(numData, render.parsedDocument);

                // adjust so the run has the styles ported too
                if (null != numLvl.runData) {

                    // The level's run properties are applied on top of the symbol's own.
                    numSymbol.runData = numSymbol.runData.applyProps(numLvl.runData);

                }

                // If a numPr has @lvlJc= 'right' then the layout engine needs to move 
                // the left edge of an indent to the right.

                if (null != numLvl.lvlJc && numLvl.lvlJc.equals("right")) {

                    boolean isRTL = false;
                    if(this.getActiveStyle().rPr.rtl != null && this.getActiveStyle().rPr.rtl) {
                        isRTL = true;
                    }
                    // now we have the run that has the text.
                    OfficeFont font = FontHelper.createFont(render, numSymbol.runData, isRTL);
                    FontRenderContext frc = new FontRenderContext(new AffineTransform(), false, false);

                    float strWidth = (float) font.javaFont.getStringBounds(((DocxTextContent) numSymbol.runParts.get(0)).getText(), frc).getWidth();

                    // The width is made positive, because the string bounds can be negative.
                    if (strWidth < 0) {

                        strWidth = -strWidth;

                    }

                    if (this.currParagraph.getIndent() != null && this.currParagraph.getIndent().getHanging() != null) {

                        // For right-justified levels, the hanging indent grows by the symbol's
                        // text width, so the symbol ends at the original indent edge.
                        this.currParagraph.getIndent().setHanging(new Float(this.currParagraph.getIndent().getHanging().floatValue() + strWidth));

                    }

                }

                numSymbol.isNumberingRun = true;
                // The symbol becomes the first run of the paragraph. Later code finds it by
                // position 0 and isNumberingRun.
                par.runs.add(0, numSymbol);

            } // end if numID > 0
        }



    }

    void addCharacter(Character aCharacter) {

        // Without parentheses this reads (paragraph not null and bidi) or the character is right
        // to left. So one right-to-left character uses the bidi path even in a left-to-right
        // paragraph.
        if (this.currParagraph != null && this.currParagraph.isBidi() || OfficeHelper.charIsRtl(aCharacter.character)) {

            // if the line currently of tha paragraph is bidi, then we need to make sure
            // that the word is able to support bidi.

            if (this.getCurrLineContent() instanceof Word) {

                ((Word) this.getCurrLineContent()).addBidiCharacter(aCharacter, this.bidiLatinFlag);

            } else {

                Word wrd = new Word();
                wrd.addBidiCharacter(aCharacter, this.bidiLatinFlag);
                this.setCurrLineContent(wrd);

            }

        } else {

            if (this.getCurrLineContent() instanceof Word) {

                ((Word) this.getCurrLineContent()).addCharacter(aCharacter);

            } else {

                Word wrd = new Word();
                wrd.addCharacter(aCharacter);
                this.setCurrLineContent(wrd);

            }

        }

    }

    private Range getContentRange(LineContent aLC) {

        // in a bidi paragraph the content extends to the left of the current position
        if (this.currParagraph.isBidi()) {

            Point p = new Point(this.currPosition.getX() - aLC.getWidth(), this.currPosition.getY());
            return new Range(p, aLC.getWidth(), aLC.getHeight());

        } else {

            return new Range(this.currPosition, aLC.getWidth(), aLC.getHeight());

        }

    }

    private void applySpacingBefore() {

        // Same-style paragraphs with contextual spacing get no space before.
        if (this.hasContextualSpacingWithPrevious()) {

            // then we have contextual spacing and must not move 
            // the before spacing

        } else {

            if (this.getLastParagraph() != null) {

                float thisSpacingBefore = this.currParagraph.getSpBefore();

                float previousAfterSpacing = this.getLastParagraph().getSpAfter();

                // now figure which is more and do the appropriate movement.
                if (thisSpacingBefore > previousAfterSpacing) {

                    this.currPosition.moveDown(thisSpacingBefore - previousAfterSpacing);

                }


            } else {

                this.currPosition.moveDown(this.currParagraph.getSpBefore());

            }

        }

    }

    private float getLeftStartOfLine() {

        // The line starts at the inner edge of the left margin, moved by the left indent and then
        // by the first-line indents.
        float left = this.getBarrier(Barrier.Type.LEFTMARGIN).getRange().getxMax();

        if (this.getCurrParagraph().getIndent() != null) {

            // start to work with indentation
            if (this.getCurrParagraph().getIndent().getLeft() != null) {

                left += this.getCurrParagraph().getIndent().getLeft().floatValue();

            }

            if (this.currParagraph.lines.size() == 0) {

                // adjust for the first or hanging line indents.
                if (this.getCurrParagraph().getIndent().getHanging() != null) {

                    left -= this.getCurrParagraph().getIndent().getHanging().floatValue();

                }

                if (this.getCurrParagraph().getIndent().getFirstLine() != null) {

                    left += this.getCurrParagraph().getIndent().getFirstLine().floatValue();

                }

            }

        }

        return left;

    }

    private float getRightStartOfLine() {

        float right = 0;

        // When there is no right-margin barrier, the container's own right edge is used.
        if (this.getBarrier(Barrier.Type.RIGHTMARGIN) != null) {

            right = this.getBarrier(Barrier.Type.RIGHTMARGIN).getRange().getxMin();

        } else {

            right = this.getRange().getxMax();

        }

        if (this.getCurrParagraph().getIndent() != null) {

            if (this.getCurrParagraph().getIndent().getLeft() != null) {

                right -= this.getCurrParagraph().getIndent().getLeft();

            }

            if (this.currParagraph.lines.size() == 0) {

                // adjust for the first or hanging line indents.
                if (this.getCurrParagraph().getIndent().getHanging() != null) {

                    right += this.getCurrParagraph().getIndent().getHanging().floatValue();

                }

                if (this.getCurrParagraph().getIndent().getFirstLine() != null) {

                    right -= this.getCurrParagraph().getIndent().getFirstLine().floatValue();

                }

            }

        }

        return right;

    }

    /**
     * This method is called to set up the currPosition with the left or right
     * indents as well as the firstLine and Hanging indents.
     */
    private void setUpIndents() throws InterruptedException {

        if (this.currParagraph.isBidi()) {

            // This uses the right barrier's position X. getLeftStartOfLine uses the range's xMax,
            // so the two edge rules differ.
            currPosition.setX(this.getBarrier(Barrier.Type.RIGHTMARGIN).getPosition().getX());
        } else {

            currPosition.setX(this.getBarrier(Barrier.Type.LEFTMARGIN).getRange().getxMax());

        }

        // The X before any indent is stored on the paragraph.
        this.currParagraph.posWithoutIndent = this.currPosition.getX();

        // this is where we add the left indent
        if (currParagraph.getIndent().getLeft() != null) {

            if (this.currParagraph.isBidi()) {

                this.currPosition.moveLeft(currParagraph.getIndent().getLeft().floatValue());

            } else {

                this.currPosition.moveRight(currParagraph.getIndent().getLeft().floatValue());

            }

        }
        // set  the x value
        currParagraph.setPosition(new Point(this.currPosition.getX(), 0));

        // check anyway fot a firstLine indent.
        if (currParagraph.getIndent().getFirstLine() != null) {

            if (this.currParagraph.isBidi()) {

                this.currPosition.moveLeft(currParagraph.getIndent().getFirstLine().floatValue());

            } else {

                this.currPosition.moveRight(currParagraph.getIndent().getFirstLine().floatValue());

            }

        }
        // now check for hanging
        if (currParagraph.getIndent().getHanging() != null) {

            if (this.currParagraph.isBidi()) {

                this.currPosition.moveRight(currParagraph.getIndent().getHanging().floatValue());

            } else {

                this.currPosition.moveLeft(currParagraph.getIndent().getHanging().floatValue());

            }

        }

        // in a cell keep the x position inside the cell
        if (this instanceof DocxCell) {

            if (this.currParagraph.isBidi()) {

                if (this.currPosition.getX() > this.getPosition().getX() + this.width) {

                    // The fallback is the cell's width, not its absolute right edge.
                    this.currPosition.setX(this.width);

                }

            } else {

                if (this.currPosition.getX() < 0) {

                    this.currPosition.setX((float) 0);

                }

            }

        }


        // The paragraph width is the space between the container margins, less the left and right
        // indents.
        currParagraph.setWidth(this.getWidth() - this.getMargins().getRight() - this.getMargins().getLeft());

        // determine if we should subtract from the position (indentation)
        if (currParagraph.getIndent().getLeft() != null) {

            currParagraph.setWidth(currParagraph.getWidth() - currParagraph.getIndent().getLeft());

        }
        if (currParagraph.getIndent().getRight() != null) {

            currParagraph.setWidth(currParagraph.getWidth() - currParagraph.getIndent().getRight());

        }

        // if the top border is there, adjust the spacing...
        if (this.currParagraph.getBorders() != null && this.currParagraph.getBorders().topBorder != null) {

            // The paragraph content drops by the top border's spacing.
            this.currPosition.moveDown(this.currParagraph.getBorders().topBorder.getSpacing());

        }

    }

    private boolean hasContextualSpacingWithPrevious() {

        // The active style's contextualSpacing flag is used. The flag on the paragraph itself is
        // not read.
        boolean contextualSpacing = (this.getActiveStyle().pPr.getContextualSpacing() != null) ? this.getActiveStyle().pPr.getContextualSpacing().booleanValue() : false;

        DocxParagraph lastP = this.getLastParagraph();
        DocxParagraph thisP = this.getCurrParagraph();

        if (contextualSpacing && lastP != null) {

            // we now must compare teh styles and such

            if (lastP.getXMLData() != null && thisP.getXMLData() != null) {

                // then we need to compare each.
                if (thisP.getXMLData().getpStyle() != null && lastP.getXMLData().getpStyle() != null) {

                    // Only the same pStyle on both paragraphs removes the spacing. A missing style
                    // on either side keeps it.
                    if (lastP.getXMLData().getpStyle().equals(thisP.getXMLData().getpStyle())) {

                        // then we know that we are to ignore spacing before and after
                        return true;

                    }

                }

            }

        }
        return false;

    }

    private boolean hasContextualSpacingWithNext() {

        boolean contextualSpacing = (this.getActiveStyle().pPr.getContextualSpacing() != null) ? this.getActiveStyle().pPr.getContextualSpacing().booleanValue() : false;

        DocxParagraph thisP = this.getCurrParagraph();
        DocxPar nextP = null;

        ArrayList<?> previousList = this.getRender().currLvlBlc;
        int currIndex = this.getRender().currLvlBlcIndex;

        // This searches forward from the renderer's current block for the next paragraph, skipping
        // other blocks such as tables.
        if (currIndex < previousList.size() - 1) {

            // then first get the docx paragraph
            for (int i = currIndex + 1; i < previousList.size(); i++) {

                if (previousList.get(i) instanceof DocxPar) {

                    nextP = (DocxPar) previousList.get(i);
                    break;
                }

            }

        }

        if (contextualSpacing && nextP != null) {

            // we now must compare teh styles and such

            if (thisP.getXMLData() != null && nextP.properties != null) {

                // then we need to compare each.
                if (thisP.getXMLData().getpStyle() != null && nextP.properties.getpStyle() != null) {

                    if (nextP.properties.getpStyle().equals(thisP.getXMLData().getpStyle())) {

                        // then we know that we are to ignore spacing before and after
                        return true;

                    }

                }

            }

        }
        return false;

    }

    /**
     * This method is used to find out if the current paragraph is in a position
     * such that the line start is blocked by the end margin and barriers
     * created by graphics or tables.
     *
     *
     * @return
     */
    private boolean isLineStartBlocked() {

        if (this.currParagraph.isBidi()) {
            // returns true if the line start x is less than the left margin
            // position plus the right indent.

            float right = this.getBarrier(Barrier.Type.LEFTMARGIN).getRange().getxMax();

            // add right indent
            if (currParagraph != null && currParagraph.getIndent() != null && currParagraph.getIndent().getRight() != null) {

                right += currParagraph.getIndent().getRight().floatValue();
            }

            // Bidi: the start is blocked when it falls left of the left margin plus the right
            // indent.
            return this.getBeginningOfLine() < right;

        } else {
            // returns true if the line start x is greater than the right margin
            // position minus the right indent.

            float right = this.getBarrier(Barrier.Type.RIGHTMARGIN).getPosition().getX();

            // subtract right indent
            if (currParagraph != null && currParagraph.getIndent() != null && currParagraph.getIndent().getRight() != null) {

                right -= currParagraph.getIndent().getRight().floatValue();
            }

            // Left-to-right: the start is blocked when it falls past the right margin minus the
            // right indent.
            return this.getBeginningOfLine() > right;

        }
    }
}
