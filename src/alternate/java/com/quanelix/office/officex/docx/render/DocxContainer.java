package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.numbering.DocxActiveNum;
import com.quanelix.office.officex.docx.parse.numbering.DocxNum;
import com.quanelix.office.officex.docx.parse.numbering.DocxNumData;
import com.quanelix.office.officex.docx.parse.numbering.DocxNumLvl;
import com.quanelix.office.officex.docx.parse.paragraph.DocxFrameProp;
import com.quanelix.office.officex.docx.parse.paragraph.DocxPar;
import com.quanelix.office.officex.docx.parse.paragraph.DocxParagraphData;
import com.quanelix.office.officex.docx.parse.run.DocxRun;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxTextContent;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.helper.FontHelper;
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

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Stack;

public abstract class DocxContainer extends OfficeContainer
{
    private DocxRender render;
    private int pageNumber;
    private DocxActiveStyle activeStyle;
    public boolean hitEndPage = false;
    public boolean hitEndSection = false;
    //tab alignment state: content following a right or center tab
    //is collected until it can be aligned against that tab
    public boolean tabAligning = false;
    public boolean addingTabAlignedWords = false;
    public ArrayList<LineContent> tabAlignedContent = new ArrayList<LineContent>();

    @Override
    public DocxParagraph getCurrParagraph()
    {
        return (DocxParagraph)this.currParagraph;
    }

    public DocxRender getRender()
    {
        return render;
    }

    public void setRender(DocxRender render)
    {
        this.render = render;
    }

    public DocxActiveStyle getActiveStyle()
    {
        return activeStyle;
    }

    public void setActiveStyle(DocxActiveStyle activeStyle)
    {
        this.activeStyle = activeStyle;
    }

    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber()
    {
        return pageNumber;
    }

    public void addParents(DocxContainer parent)
    {
        this.getParents().add(parent);
    }

    public float getTop()
    {
        return this.margins.getTop();
    }

    public float getBottom()
    {
        return this.getHeight() - this.margins.getBottom();
    }

    public void addLineContentToContainer(ArrayList<LineContent> lineContent)
    {
        for (LineContent lc : lineContent)
        {
            fitLineContent(lc);
        }
    }

    public DocxContainer(DocxRender render)
    {
        this.setRender(render);
        this.setActiveStyle(render.activeStyle);
        this.setPageNumber(render.currPageNumber);
    }

    @Override
    public void draw(OfficePageRenderInfo renderInfo)
    {
        super.draw(renderInfo);
    }

    public void setPositon(Point pos)
    {
        this.pos = pos;
    }

    @Override
    public void move(Point movePt)
    {
        super.move(movePt);
    }

    public void finalizeLine()
    {
        placeLineContentPositions();
        alignTextHorizontally();
        currParagraph.addLine(currLine);
        moveToNewLine();
    }

    public void fitLineContent(LineContent lc)
    {
        if (lc == null)
        {
            return;
        }

        if (tabAligning)
        {
            // While a right or center tab is pending, only words, spaces and inline pictures are
            // held back. Any other content first flushes the held content against the tab.
            if ((lc instanceof Word) ||
                    (lc instanceof SpaceCharacter) ||
                    ((lc instanceof Picture) && (((Picture)lc).isInLine())))
            {
                tabAlignedContent.add(lc);
            }
            else
            {
                addTabAlignedWords();
            }
        }

        // This test must follow the tab-alignment block, because addTabAlignedWords clears
        // tabAligning; content that ended the collection is then placed normally in the same call.
        if(!tabAligning)
        {
            //keep moving the position until the content has been placed
            boolean placed = false;

            // Each pass either places the content or moves the position or line to get past a
            // barrier, then tests the barriers again. Branches that leave placed false rely on
            // that move changing the result.
            while (!placed)
            {
                if (getCurrLine() == null)
                {
                    createNewLine();
                }

                Line cl = getCurrLine();
                //check barriers
                placed = false;
                Range contentRange = getContentRange(lc);
                ArrayList<Barrier> result = invalidBarriers(contentRange);
                // When the content overlaps the top margin, both the position and the already
                // started line are moved down to the margin top, so the next pass tests clear
                // space.
                if (Barrier.containsType(result, Barrier.Type.TOPMARGIN))
                {
                    currPosition.setY(getMargins().getTop());
                    float moveY = getMargins().getTop() - cl.getPosition().getY();
                    cl.move(new Point(0f, moveY));
                }
                //first see if we are starting beyond the margins
                else if (containsStartMargin(result) && startsBeyondRightMargin())
                {
                    placeLineContent(lc);
                    placed = true;
                }
                else if (containsStartMargin(result) && !(startsBeyondRightMargin()))
                {

                    // The line is moved by the same offset as the position, so its stored start
                    // stays in step with where its content begins.
                    float newStart = getBeginningOfLine();
                    currPosition.setX(newStart);
                    Point newPoint = new Point(newStart - cl.getPosition().getX(), 0);
                    cl.move(newPoint);
                }
                else if (lc instanceof NewLineCharacter)
                {
                    NewLineCharacter nlc = (NewLineCharacter) lc;
                    //if Graphics is in this case - do not include
                    if (cl.isEmpty() && (Barrier.containsType(result, Barrier.Type.GRAPHIC) || Barrier.containsType(result, Barrier.Type.TABLE)))
                    {
                        Barrier closestRight = Barrier.getRightMostObstacle(result);
                        
                        if (getCurrParagraph().getrToL())
                        {
                            getCurrPosition().setX(closestRight.getRange().getxMin());
                        }
                        else
                        {
                            getCurrPosition().setX(closestRight.getRange().getxMax());
                        } 
                        
                    }
                    else if (cl.isEmpty() && containsEndMargin(result))
                    {
                        //we need to make sure we drop a line if it is empty line
                        currPosition.moveDown(lc.getHeight());
                        currPosition.setX(getBeginningOfLine());
                    }
                    else if (nlc.isLineBreak())
                    {
                        cl.setFinalLine(true);
                        cl.addLineContent(lc);
                        fitLine();
                        placed = true;
                    }
                    else if ((getCurrParagraph().getXMLData() != null) && (getCurrParagraph().getXMLData().getpStyle() != null) &&
                        (getCurrParagraph().getXMLData().getpStyle().contains("TOC")))
                    {
                        //the paragraph is a TOC style - we need to make sure
                        //that the paragraph and the line is essentially zero height
                        //so that the page number is on the same line as the
                        //header
                        cl.setFinalLine(true);
                        lc.setHeight(0);
                        cl.addLineContent(lc);
                        fitLine();
                        fitParagraph();
                        placed = true;
                    }
                    else
                    {
                        cl.setFinalLine(true);
                        cl.addLineContent(lc);
                        fitLine();
                        fitParagraph();
                        placed = true;
                    }
                }
                else if (addingTabAlignedWords)
                {
                    placeLineContent(lc);
                    placed = true;
                }
                else if (lc instanceof TabCharacter &&
                    ((TabCharacter)lc).isPTab() &&
                    ((TabCharacter)lc).goToNextLine)
                {
                    //need to place the tab based on the last character written
                    fitLine();
                    createNewLine();
                    ((TabCharacter)lc).goToNextLine = false;
                    lc.setPosition(new Point(currPosition.getX(), currPosition.getY()));
                    placeLineContent(lc);
                    placed = true;

                }
                else if (containsEndMargin(result))
                {
                    //determine if the line and the current position are the same
                    //and if so, place at the current position.  Otherwise, fit line
                    if (currPosition.getX() == cl.getPosition().getX())
                    {
                        if (lc instanceof Graphics)
                        {
                            placeLineContent(lc);
                            placed = true;
                        }
                        else if (lc instanceof Word)
                        {
                            //there is a case where we are a word and see if we are beyond the margin
                            Barrier rBar = getBarrier(Barrier.Type.RIGHTMARGIN);
                            if ((getBeginningOfLine() > rBar.getRange().getxMin()) && (!currParagraph.getrToL()))
                            {
                                //the beginning of the text is beyond the right-most barrier
                                //must be a leftmargin due to being at the start of the line
                                Barrier lBar = getBarrier(Barrier.Type.LEFTMARGIN);
                                currPosition.setX(lBar.getRange().getxMax());
                                Word w = (Word)lc;
                                //a single character wider than the space between the margins is placed anyway
                                if ((w.getCharacters().size() == 1) && (rBar.getRange().getxMin() - lBar.getRange().getxMax()) < w.getCharacters().get(0).getWidth())
                                {
                                    placeLineContent(lc);
                                    placed = true;
                                }
                            }
                            else if (contentRange.getxMin() > rBar.getPosition().getX())
                            {
                                //the word starts past the right margin:
                                //give the line the height of the current font
                                //and move on to the next line
                                FontMetrics fm = FontHelper.getFontMetrics(FontHelper.createFont(getRender(), getActiveStyle().rPr, false).javaFont);
                                float height = fm.getHeight();
                                cl.setHeight(height);
                                fitLine();
                            }
                            else
                            {
                                //determine the space left before reaching the barrier
                                //and pass that as the cutting point to the containing
                                //method
                                float spaceBeforeBarrier = rBar.getPosition().getX() - contentRange.getxMin();
                                Word w = (Word) lc;
                                w.setPosition(new Point(currPosition.getX(), currPosition.getY()));
                                ArrayList<Word> sArr = w.splitIntoTwoWords(spaceBeforeBarrier);
                                cl.addLineContent(sArr.get(0));
                                currLineContent = sArr.get(1);
                                fitLine();
                                // The remainder is refitted only when the page did not end during
                                // fitLine and it still has characters. After a page change, the
                                // new page takes over the overflow.
                                if (!hitEndPage && !sArr.get(1).getCharacters().isEmpty())
                                {
                                    fitLineContent(sArr.get(1));
                                }
                                placed = true;
                            }
                        }
                        else if (lc instanceof TabCharacter)
                        {
                            //a tab at the start of the line is placed as is
                            placeLineContent(lc);
                            placed = true;
                        }
                        else
                        {
                            placed = true;
                        }
                    }
                    else
                    {
                        //the content is beyond the barrier, but not fully past
                        //the barrier
                        if (cl.isEmpty())
                        {
                            if (lc instanceof TabCharacter)
                            {
                                cl.setHeight(((TabCharacter)lc).getFontMetrics().getHeight());
                            }
                            else if(lc instanceof SpaceCharacter)
                            {
                                cl.setHeight(((SpaceCharacter)lc).getFontMetrics().getHeight());
                            }
                            else
                            {
                                cl.setHeight(lc.getHeight());
                            }
                            fitLine();
                        }
                        else
                        {
                            if (lc instanceof TabCharacter)
                            {
                                TabCharacter tc = (TabCharacter)lc;
                                // A default tab that runs past the margin starts the next line.
                                // Other tab types stay on this line so their alignment can be
                                // applied.
                                if (tc.getType().equals("default"))
                                {
                                    //this will keep the tab on the next line,
                                    //but make sure that subsequent widths
                                    //over-write this height check
                                    fitLine();
                                    createNewLine();
                                    tc.setPosition(new Point(currPosition.getX(), currPosition.getY()));
                                    placeLineContent(lc);
                                    placed = true;
                                }
                                else
                                {
                                    placeLineContent(lc);
                                    placed = true;
                                }
                            }
                            else if (!(lc instanceof SpaceCharacter))
                            {
                                fitLine();
                                //if we've hit the end of the section
                                //then this should be called with the
                                //line that we started on
                                //if we've hit this because we hit
                                //the end of the page but this was ended
                                //because a new column was started then
                                //we should have the column and line
                                //that was current
                                if (hitEndSection || hitEndPage)
                                {
                                    placed = true;
                                    hitEndPage = false;
                                    hitEndSection = false;
                                }
                            }
                            else
                            {
                                if ((lc instanceof SpaceCharacter))
                                {
                                    placeLineContent(lc);
                                    placed = true;
                                }
                            }
                        }

                    }

                }
                else if (result.isEmpty() || Barrier.containsType(result, Barrier.Type.BOTTOMMARGIN) || Barrier.containsType(result, Barrier.Type.FOOTER))
                {
                    //a space character is skipped when the paragraph already
                    //has lines and the current line holds only spaces
                    if ((getCurrParagraph() == null) ||
                            (getCurrParagraph().getLines().size() < 1) ||
                            (!cl.hasOnlySpaces()) ||
                            (!(lc instanceof SpaceCharacter)))
                    {
                        placeLineContent(lc);
                    }
                    placed = true;
                }
                else
                {

                    //since graphics and tables can extend far past the text
                    //barriers introduced by the text in a line, we really
                    //want to place the content immediately after the graphic
                    if ((Barrier.containsType(result, Barrier.Type.GRAPHIC) || (Barrier.containsType(result, Barrier.Type.TABLE))))
                    {
                        Barrier closestRight = Barrier.getRightMostObstacle(result);
                        if (currParagraph.getrToL())
                        {
                            float nx = closestRight.getRange().getxMin() - lc.getWidth();
                            currPosition.setX(nx);
                        }
                        else
                        {
                            Barrier lm = getBarrier(Barrier.Type.LEFTMARGIN);
                            Barrier rm = getBarrier(Barrier.Type.RIGHTMARGIN);
                            // The obstacle reaches the right margin. If it also covers the left
                            // margin, no text fits beside it, and the line drops below the
                            // obstacle.
                            if (closestRight.getRange().getxMax() >= rm.getRange().getxMin())
                            {
                                if (closestRight.getRange().getxMin() <= lm.getRange().getxMax())
                                {
                                    //The entire line is consumed by the barrier
                                    //start on the next line
                                    currPosition.setY(closestRight.getRange().getyMax());
                                    float mvDown = currPosition.getY() - cl.getPosition().getY();
                                    cl.move(new Point(0,mvDown));
                                }
                                else
                                {
                                    if (!cl.isEmpty())
                                    {
                                        fitLine();
                                        //if we've hit the end of the section
                                        //then this should be called with the
                                        //line that we started on
                                        //if we've hit this because we hit
                                        //the end of the page but this was ended
                                        //because a new column was started then
                                        //we should have the column and line
                                        //that was current
                                        if (hitEndSection || hitEndPage)
                                        {
                                            placed = true;
                                            hitEndPage = false;
                                            hitEndSection = false;
                                        }
                                    }
                                    else
                                    {
                                        currPosition.setY(closestRight.getRange().getyMax());
                                        float mvDown = currPosition.getY() - cl.getPosition().getY();
                                        cl.move(new Point(0,mvDown));
                                    }
                                }
                            }
                            else if (closestRight.getRange().getxMax() + lc.getWidth() >= rm.getRange().getxMin())
                            {
                                //the current word would not fit on the line.
                                //we need to drop down to the next line
                                currPosition.setY(closestRight.getRange().getyMax());
                                float mvDown = currPosition.getY() - cl.getPosition().getY();
                                cl.move(new Point(0,mvDown));
                            }
                            else
                            {
                                // The content starts just after the obstacle's right edge on the
                                // same line.
                                currPosition.setX(closestRight.getRange().getxMax());
                            }

                        }

                    }

                }
                
              
            }
        }
    }

    /**
     * Closes the current line. If it crosses the lower margin, this moves on to a new page or the
     * next column; otherwise the line is finalized where it is.
     */
    public void fitLine()
    {
        boolean lineHandled = false;
        while(!lineHandled)
        {
            //make sure a line exists first
            if (getCurrLine() == null)
            {
                return;
            }

            //make sure we are all the way to the barriers
            //first we need to check if the row is at the final
            //paragraph mark or has an obstacle
            ArrayList<Barrier> result = invalidBarriers(getCurrLine().getRange());

            boolean couldFitLineHere = result.isEmpty()
                || Barrier.containsType(result, Barrier.Type.GRAPHIC)
                || Barrier.containsType(result, Barrier.Type.TABLE)
                || containsEndMargin(result)
                || containsUpperMargin(result)
                || containsStartMargin(result);


            if (containsLowerMargin(result))
            {
                //empty paragraph means that the height has not yet been
                //accuired
                if ((getBlc().size() == 0) && (currParagraph.lines.size() == 0) && (currLine.getHeight() > this.getBottom() - this.getTop()))
                {
                    //the paragraph is definitely larger than the space allotted
                    //add it even though it will overflow
                    finalizeLine();
                    lineHandled = true;
                }
                else if (this instanceof DocxTextBox)
                {
                    //just finalize the line and continue
                    finalizeLine();
                    lineHandled = true;
                    hitEndPage = true;
                }
                else if (this instanceof DocxPage)
                {
                    DocxPage p = (DocxPage)this;
                    // Once the last column is used, a new page is set up. hitEndPage tells callers
                    // to stop placing content in this container.
                    if (getRender().currColumnNumber == p.getNumColumn())
                    {
                        //all columns are finished on this page
                        getRender().incrementPageCounters();
                        getRender().setupPage();
                        hitEndPage = true;
                        lineHandled = true;
                    }
                    else
                    {
                        p.goToNextColumn();
                        // The line's content and any pending overflow are saved before currLine is
                        // cleared. Refitting them in the next column then creates a fresh line
                        // there.
                        ArrayList<LineContent> saveLineContent = new ArrayList<LineContent>(currLine.lineContent);
                        LineContent overFlowContent = null;
                        if (getCurrLineContent() != null)
                        {
                            overFlowContent = getCurrLineContent();
                        }
                        currLine = null;
                        for (LineContent lc : saveLineContent)
                        {
                            fitLineContent(lc);
                        }
                        if (overFlowContent != null)
                        {
                            fitLineContent(overFlowContent);
                        }
                        lineHandled = true;
                        hitEndSection = true;
                    }                    
                }
            }
            else if (couldFitLineHere)
            {
                //a text box without frame properties drops a line that
                //starts below its bottom margin instead of finalizing it
                if ((this instanceof DocxTextBox) && (((DocxTextBox)this).frameProps == null))
                {
                    float bottom = ((DocxTextBox)this).getMargins().getBottom();
                    if (currLine.getPosition().getY() > height - bottom)
                    {
                        moveToNewLine();
                    }
                    else
                    {
                        finalizeLine();
                    }

                }
                else
                {
                    finalizeLine();
                }
                lineHandled = true;
            }
            

        }

    }

    public void addGraphicToLine(Graphics g)
    {
        // Any pending word is placed before the graphic, so text and graphic keep their order on
        // the line.
        fitLineContent(this.getCurrLineContent());
        this.setCurrLineContent(g);
        fitLineContent(g);
    }

    public void fitParagraph()
    {
        // Pending tab-aligned content has to be flushed before the paragraph closes, or it would
        // be lost.
        if (tabAligning)
        {
            addTabAlignedWords();
        }

        if (this.currParagraph != null)
        {
            if (getCurrParagraph().getIndent() != null)
            {
                if (getCurrParagraph().getIndent().getRight() != null)
                {
                    for (Barrier bar : getBarriers())
                    {
                        if (bar.type == Barrier.Type.RIGHTMARGIN)
                        {
                            // The right margin barrier shrinks by the paragraph's right indent
                            // when the paragraph ends.
                            bar.setWidth(bar.getWidth() - getCurrParagraph().getIndent().getRight());
                        }
                    }
                }
            }
            addParagraphToContainer();
            // The space-after is skipped when the next paragraph has the same style and contextual
            // spacing is on.
            if (!hasContextualSpacingWithNext())
            {
                getCurrPosition().moveDown(getCurrParagraph().getSpAfter());
            }
            setCurrParagraph(new DocxParagraph());
        }
    }

    public float getBeginningOfLine()
    {
        float beginningOfLine;
        if (currParagraph.getrToL())
        {
            beginningOfLine = computeRightBeginningOfLine();
        }
        else
        {
            beginningOfLine = computeLeftBeginningOfLine();
        }

        return beginningOfLine;
    }

    public void setUpParagraph()
    {
        setUpParagraph(getActiveStyle());
    }

    /**
     * Order matters here. Indents set the start position, spacing rules need the previous
     * paragraph, and space-before moves the position before the paragraph's y is taken from it.
     */
    public void setUpParagraph(DocxActiveStyle activeStyle)
    {
        int resolution = render.getResolution();

        DocxRunData rPr = null;
        DocxParagraphData pPr = null;
        if (activeStyle.rPr != null)
        {
            rPr = activeStyle.rPr.copy();
        }

        if (activeStyle.pPr != null)
        {
            pPr = activeStyle.pPr.copy();
        }

        //create new paragraph
        if (this.getCurrParagraph() == null)
        {
            this.currParagraph = new DocxParagraph();
        }

        if (pPr!= null)
        {
            this.getCurrParagraph().setPropertiesFromParagraphData(pPr);
        }
        if (rPr != null)
        {
            this.getCurrParagraph().setPropertiesFromRunData(rPr);
        }

        applyParagraphIndents();

        this.getCurrParagraph().setSpacingInfo(resolution, this.getLastParagraph());

        if (this.currLine != null)
        {
            this.currLine.setSpacingRule(this.getCurrParagraph().getLineSpacingRule());
            this.currLine.setSpacingValue(this.getCurrParagraph().getLineSpacingValue());
        }

        addSpacingBeforeParagraph();

        currParagraph.setPosition(new Point(currParagraph.getPosition().getX(), this.currPosition.getY()));
    }

    public void moveToNewLine()
    {
        // End-of-paragraph spacing is calculated before the position advances. The y advance reads
        // currLine's height, so currLine is cleared last.
        if (currLine.isFinalLine())
        {
            getCurrParagraph().calcEndLineSp(render.getResolution());
        }
        currPosition.setX(this.getBeginningOfLine() + getCurrParagraph().getParagraphIndent());
        currPosition.setY(this.currPosition.getY() + this.currLine.getHeight());
        this.currLine = null;
    }

    public void createNewLine()
    {
        //make sure the position is at the beginning of the line
        if (!this.currParagraph.getrToL())
        {
            currPosition.setX(this.getMargins().getLeft());
        }
        else
        {
            currPosition.setX(this.getWidth() - this.getMargins().getRight());
        }

        //now get the paragraph indent
        currPosition.moveRight(this.getCurrParagraph().getParagraphIndent());

        // Hanging and first-line indents apply only while the paragraph has no lines, meaning only
        // to its first line.
        if (this.currParagraph.lines.size() == 0)
        {
            //then we can apply the hanging indent
            currPosition.moveRight(getCurrParagraph().getHangingIndent());
            //there also could be a need for a specialized indent for the first line
            currPosition.moveRight(getCurrParagraph().getFirstLineIndent());
        }
        
        // In a table cell, a negative indent must not start the line left of zero, so it falls
        // back to the cell margin.
        if (currPosition.getX() < 0 && this instanceof DocxCell)
        {
            currPosition.setX(0);
            if (!this.currParagraph.getrToL())
            {
                currPosition.setX(this.getMargins().getLeft());
            }
            else
            {
                currPosition.setX(this.getWidth() - this.getMargins().getRight());
            }
        }

        currLine = new Line();
        //we also need to initialize the start to the currPosition
        currLine.setPosition(new Point(getCurrPosition().getX(), getCurrPosition().getY()));
        DocxParagraph p = (DocxParagraph)this.currParagraph;
        currLine.setSpacingRule(p.getLineSpacingRule());
        currLine.setSpacingValue(p.getLineSpacingValue());
    }

    @Override
    public float calcContentHeight()
    {
        // The height is measured from this container's top to the lowest bottom of any positioned
        // content. Content without a position is ignored.
        float contentHeight = 0;
        float yAnchor = getPosition().getY();

        float maxNonAnchor = 0;
        for (BlockLevelContent blc : getBlc())
        {
            if (blc.getPosition() == null)
            {
                continue;
            }
            if (blc instanceof Paragraph)
            {
                Paragraph p = (Paragraph)blc;
                if ((p.getPosition().getY() + p.getHeight() > maxNonAnchor))
                {
                    maxNonAnchor = p.getPosition().getY() + p.getHeight();
                }
            }
            else if (blc.getPosition().getY() + blc.getHeight() > maxNonAnchor)
            {
                maxNonAnchor = blc.getPosition().getY() + blc.getHeight();
            }
        }
        contentHeight = maxNonAnchor - yAnchor;
        // When all content lies above the container's y, the height is reported as 0 rather than
        // negative.
        if (contentHeight < 0)
        {
            return 0;
        }
        return contentHeight;
    }

    /**
     * Resizes the tab just before the collected content, so the content ends at the tab stop
     * (right) or is centred on it. The content is then placed without being collected again.
     */
    public void addTabAlignedWords()
    {
        //now the tab needs to be addressed
        tabAligning = false;
        addingTabAlignedWords = true;
        float widthOfContentToAdd = 0;
        for (LineContent lc : tabAlignedContent)
        {
            widthOfContentToAdd += lc.getWidth();
        }
        if (getCurrLine() == null)
        {
            //a linebreak or page break took us to the next
            //line
            createNewLine();
        }
        if (currLine.lineContent.size() > 0)
        {
            LineContent lastContent = currLine.lineContent.get(currLine.lineContent.size() - 1);
            if (lastContent instanceof TabCharacter)
            {
                //shrink the tab so that the collected content
                //is aligned against the tab stop
                TabCharacter tc = (TabCharacter)lastContent;
                float aboveBy = 0;
                if (tc.getType().equals("right"))
                {
                    tc.manualWidth = false;
                    // For example, a right tab 100 wide with 30 of content shrinks to 70. A center
                    // tab 100 wide becomes 100 - 15 = 85.
                    aboveBy = tc.getWidth() - widthOfContentToAdd;
                }
                else if (tc.getType().equals("center"))
                {
                    aboveBy = tc.getWidth() - (widthOfContentToAdd / 2);
                }
                // The tab width never goes negative. Content wider than the tab gets a zero-width
                // tab.
                if (aboveBy > 0)
                {
                    tc.setWidth(aboveBy);
                }
                else
                {
                    tc.setWidth(0);
                }
                // The position is reset to the tab's new end, so the content follows it directly.
                Point nPt = new Point(tc.getPosition().getX() + tc.getWidth(), tc.getPosition().getY());
                currPosition = nPt;
            }
            
        }
        for (LineContent lc : tabAlignedContent)
        {
            fitLineContent(lc);
        }
        addingTabAlignedWords = false;
    }

    @Override
    public ArrayList<Graphics> getAllGraphicsInTable(DocxTable table)
    {
        ArrayList<Graphics> graphics = new ArrayList<Graphics>();

        //get all paragraphs in the table
        Stack<BlockLevelContent> blcStack = new Stack<BlockLevelContent>();

        //populate the stack with the contents of the table
        for (Object cell : table.getCells())
        {
            for (BlockLevelContent blc : ((DocxCell)cell).getBLC())
            {
                blcStack.push(blc);
            }
        }

        while (!blcStack.isEmpty())
        {
            BlockLevelContent current = blcStack.pop();

            if (current instanceof Paragraph)
            {
                graphics.addAll(getGraphicInPara((Paragraph)current));
            }
            else if (current instanceof DocxTable)
            {
               //all items of the table should be placed in the stack
               DocxTable cTable = (DocxTable)current;
                for (Object cell : cTable.getCells())
                {
                    for (BlockLevelContent cellBlc : ((DocxCell)cell).getBLC())
                    {
                        blcStack.push(cellBlc);
                    }
                }
            }
        }
        return  graphics;
    }

    @Override
    public ArrayList<Graphics> getGraphicInPara(Paragraph par)
    {
        ArrayList<Graphics> ret = new ArrayList<Graphics>();
        for (Graphics g : par.getGraphics())
        {
            ret.add(g);
        }

        for (Object l : par.getLines())
        {
            for (Graphics g : ((Line)l).getGraphics())
            {
                ret.add(g);
            }
        }

        return ret;
    }

    public DocxTextBox searchFrames(DocxFrameProp mFrame)
    {
        DocxTextBox searchedFrame = null;

        //Get all frames placed directly in this container.
        ArrayList<DocxTextBox> frames = new ArrayList<DocxTextBox>();
        for (Graphics cGraphic : getGraphics())
        {
            if (cGraphic instanceof DocxFrame)
            {
                DocxFrame cFrame = (DocxFrame)cGraphic;
                if (cFrame.getTextbox().frameProps != null)
                {
                    frames.add(cFrame.getTextbox());
                }
            }
        }

        ArrayList<BlockLevelContent> blcArr = new ArrayList<BlockLevelContent>();
        blcArr.addAll(getBlc());
        if (currParagraph != null)
        {
            blcArr.add(currParagraph);
        }
        //Get all the frames anchored in the paragraphs of the block level content
        for (BlockLevelContent o : blcArr)
        {
            if (o instanceof Paragraph)
            {
                Paragraph p = (Paragraph)o;
                for (Graphics cGraphic : p.getGraphics())
                {
                    if (cGraphic instanceof DocxFrame)
                    {
                        DocxFrame cFrame = (DocxFrame)cGraphic;
                        if (cFrame.getTextbox().frameProps != null)
                        {
                            frames.add(cFrame.getTextbox());
                        }
                    }
                }
            }
        }
        //see if we can find the same frame that we need to search for
        for (DocxTextBox tb : frames)
        {
            if (tb.frameProps.isSameFrame(mFrame))
            {
                searchedFrame = tb;
                break;
            }
        }

        return searchedFrame;
    }

    /**
     * Places content at the current position and advances that position by its width: left for
     * right-to-left paragraphs, right otherwise. The pending current content is cleared.
     */
    void placeLineContent(LineContent lc)
    {
        float nX = currPosition.getX();
        float nY = currPosition.getY();

        lc.setPosition(new Point(nX, nY));

        if (lc instanceof Word)
        {
            Word w = (Word)lc;
            //See if the container is rToL
            if (currParagraph.getrToL())
            {
                if (w.getArabicOrHebrew())
                {
                    //place from right to left
                    for (Character c : w.getCharacters())
                    {
                        nX = nX - c.getWidth();
                        c.setPosition(new Point(nX, nY));
                    }
                }
                else
                {
                    //place from left to right
                    for (int i = w.getCharacters().size() - 1 ; i >= 0; i--)
                    {
                        Character c = w.getCharacters().get(i);
                        c.setPosition(new Point(nX - c.getWidth(), nY));
                        nX = nX - c.getWidth();
                    }
                }
            }
            else
            {
                for (Character c : w.getCharacters())
                {
                    c.setPosition(new Point(nX, nY));
                    nX = nX - c.getWidth();
                }
            }
        }
        else if (lc instanceof DocxPicture)
        {
            if (currParagraph.getrToL())
            {
                // In a right-to-left paragraph, a picture ends at the current position, so its x
                // is moved left by its width.
                lc.setPosition(new Point(nX - lc.getWidth(), nY));
            }
        }

        this.getCurrLine().addLineContent(lc);
        setCurrLineContent(null);

        if (currParagraph.getrToL())
        {
            currPosition.moveLeft(lc.getWidth());
        }
        else
        {
            currPosition.moveRight(lc.getWidth());
        }
    }

    private void placeLineContentPositions()
    {
        Line cLine = this.currLine;
        //we now need to loop through all content
        float setY =  cLine.getPosition().getY() + cLine.getAscendingHeight();

        float cX;
        for (LineContent lc : cLine.getLineContent())
        {
            //first we will place the character's begin from the left hand
            cX = lc.getPosition().getX();
            lc.setPosition(new Point(cX, setY));

            if (lc instanceof Word)
            {
                Word w = (Word)lc;
                //See if the container is rToL
                if (currParagraph.getrToL())
                {
                    if (w.getArabicOrHebrew())
                    {
                        //place from right to left
                        for (Character c : w.getCharacters())
                        {
                            cX = cX - c.getWidth();
                            c.setPosition(new Point(cX, setY));
                        }
                    }
                    else
                    {
                        //place from left to right
                        for (int i = w.getCharacters().size() - 1 ; i >= 0; i--)
                        {
                            Character c = w.getCharacters().get(i);
                            c.setPosition(new Point(cX - c.getWidth(), setY));
                            cX = cX - c.getWidth();
                        }
                    }
                }
                else
                {
                    for (Character c : w.getCharacters())
                    {
                        c.setPosition(new Point(cX, setY));
                        cX = cX + c.getWidth();
                    }
                }
            }

            if (lc instanceof Graphics)
            {
                //we need to set the y of the graphic to be bottom
                //aligned
                lc.setPosition(new Point(lc.getPosition().getX(), setY - lc.getHeight()));
            }
        }
    }

    /**
     * Returns every barrier that overlaps the range. The margin barriers are first adjusted by the
     * current paragraph's indents.
     */
    @Override
    public ArrayList<Barrier> invalidBarriers(Range lcRange)
    {
        ListIterator<Barrier> i = this.getBarriers().listIterator();
        ArrayList<Barrier> invalidBarriers = new ArrayList<Barrier>();

        while(i.hasNext())
        {
            Barrier cBarrier = i.next();
            Range cRange = new Range(cBarrier.getPosition(), cBarrier.getWidth(), cBarrier.getHeight());

            //we need to change the edge if we are dealing with a paragraph edge
            //we also need to deal with the hanging indent
            if (cBarrier.type == Barrier.Type.LEFTMARGIN)
            {
                if ((currParagraph != null) && (currParagraph.getIndent() != null))
                {
                    if (currParagraph.getIndent().getLeft() != null)
                    {
                        // For example, a left margin ending at 100 with left indent 50 and hanging
                        // 30 ends at 120 on the first line and at 150 after that.
                        cRange.setxMax(cRange.getxMax() + currParagraph.getIndent().getLeft());
                    }
                    //the hanging and first line indents only apply
                    //while the paragraph has no lines yet
                    if (currParagraph.lines.size() == 0)
                    {
                        if (currParagraph.getIndent().getHanging() != null)
                        {
                            cRange.setxMax(cRange.getxMax() - currParagraph.getIndent().getHanging());
                        }
                        if (currParagraph.getIndent().getFirstLine() != null)
                        {
                            cRange.setxMax(cRange.getxMax() + currParagraph.getIndent().getFirstLine());
                        }
                    }
                }
            }
            else if (cBarrier.type == Barrier.Type.RIGHTMARGIN)
            {
                if ((currParagraph != null) && (currParagraph.getIndent() != null))
                {
                    if (currParagraph.getIndent().getRight() != null)
                    {
                        cRange.setxMin(cRange.getxMin() - currParagraph.getIndent().getRight());
                    }
                }
            }
            if (!(Range.areRangesSeparate(cRange, lcRange)))
            {
                invalidBarriers.add(cBarrier);
            }
        }
        return invalidBarriers;
    }
    
    public void createParagraphAndAddNumInfo(DocxParagraphData pPr, DocxPar cPar, DocxActiveStyle mActiveStyle)
    {
        setUpParagraph(mActiveStyle);
        //now that the paragraph is set up, let's determine whether
        //we need to add a numbering paragraph
        if (pPr != null)
        {
            applyNumbering(cPar, mActiveStyle);
            if ((pPr.getrPr() != null) && (pPr.getrPr().rtl != null))
            {
                this.getCurrParagraph().setrToL(pPr.getrPr().rtl);
                if (pPr.getrPr().rtl)
                {
                    setCurrPosition(new Point(getWidth() - getMargins().getRight(), getCurrPosition().getY()));
                }
            }
        }
        else
        {
            this.getCurrParagraph().setrToL(false);
        }
    }

    public void addGraphicToContainer(Graphics g)
    {
        if (g.getParaAnchX() || g.getParaAnchY())
        {
            // A graphic anchored to the paragraph in either direction is tracked by the paragraph.
            getCurrParagraph().addGraphic(g);
        }
        //if the graphic is anchored to the paragraph in both directions
        //then it is kept only by the paragraph
        if (g.getParaAnchX() && g.getParaAnchY())
        {
            //do not add this graphic to the container, the paragraph holds it
        }
        else if (g.isBehindText())
        {
            //graphics behind the text go first
            getGraphics().add(0, g);
        }
        else
        {
            getGraphics().add(g);
        }
    }

    private void applyNumbering(DocxPar cPar, DocxActiveStyle mActiveStyle)
    {
        DocxRun numberRun = new DocxRun();
        if (mActiveStyle.pPr.getNumPr() != null)
        {
            DocxNumData nData = mActiveStyle.pPr.getNumPr();
            if (nData.getNumId() != null)
            {
                //we have a reference to a numbering definition
                int numId = nData.getNumId();
                // A numId of 0 means numbering is turned off, so no number run is added.
                if (numId > 0)
                {
                    //zero indicates removal of number
                    int iLvl = 0;
                    if (nData.getiLvl() != null)
                    {
                        iLvl = nData.getiLvl();
                    }
                    DocxNum defNum = render.parsedDocument.nums.get(numId);
                    DocxNumLvl numLvl = defNum.getNumLvl(iLvl, render.parsedDocument);
                    //now find the existing active number definition
                    if (!render.activeNums.containsKey(defNum.getAbstractNumId()))
                    {
                        //we have not yet started this level, create a new one
                        render.activeNums.put(defNum.getAbstractNumId(), new DocxActiveNum());
                    }
                    //and finally get the run that we need to add for this particular paragraph
                    numberRun = render.activeNums.get(defNum.getAbstractNumId()).getNumberingSymbol(nData, render.parsedDocument);
                    //and apply the properties determined in the number level specs
                    if (numLvl.runData != null)
                    {
                        numberRun.runData = numberRun.runData.applyProps(numLvl.runData);
                    }

                    if ((null != numLvl.lvlJc) && (numLvl.lvlJc.equals("right")))
                    {
                        //the number is right justified: measure its text
                        //and widen the hanging indent by that width
                        boolean rToLParagraph = false;
                        if ((getActiveStyle().rPr.rtl != null) && (getActiveStyle().rPr.rtl))
                        {
                            rToLParagraph = true;
                        }
                        OfficeFont dFont = FontHelper.createFont(render, numberRun.runData, rToLParagraph);
                        Font lvlTextFont = dFont.javaFont;
                        FontRenderContext context = new FontRenderContext(new AffineTransform(), false, false);
                        // Only the first run part is measured, and it is taken to be text. The
                        // width is made non-negative before being added to the hanging indent.
                        float lvlTextLength = (float)lvlTextFont.getStringBounds(((DocxTextContent)numberRun.runParts.get(0)).getText(), context).getWidth();
                        if (lvlTextLength < 0)
                        {
                            lvlTextLength = -lvlTextLength;
                        }
                        //if the indent contains a hanging indent
                        //then we need to add the text width to it
                        if ((currParagraph.getIndent() != null) && ((currParagraph.getIndent().getHanging() != null)))
                        {
                            currParagraph.getIndent().setHanging(currParagraph.getIndent().getHanging() + lvlTextLength);
                        }
                    }

                    //now we have a completed run that will add the numbering
                    //we can just add it into the current run as the first run
                    numberRun.isNumberingRun = true;
                    // The number run goes in at index 0, so it is laid out before the paragraph's
                    // own text.
                    cPar.runs.add(0, numberRun);

                }
            }
        }       
    }

    void appendCharacterToLine(Character c)
    {
        //a left-to-right run inside a right-to-left paragraph
        //adds its characters to the front of the current word
        if ((this.getActiveStyle().rPr.rtl != null) && (currParagraph != null) && (!(this.getActiveStyle().rPr.rtl)) && (currParagraph.getrToL()))
        {
            if (this.getCurrLineContent() instanceof Word)
            {
                //then we add this character to the front
                ((Word)this.getCurrLineContent()).addCharacterToFront(c);
            }
            else
            {
                //there is no word to add to the front of
                //as the current location is empty
                //we can just use the same logic and continue down the line
                Word w = new Word();
                w.addCharacter(c);
                this.setCurrLineContent(w);
            }
        }
        else
        {
            if (this.getCurrLineContent() instanceof Word)
            {
                ((Word) this.getCurrLineContent()).addCharacter(c);
            }
            else
            {
                Word w = new Word();
                w.addCharacter(c);
                this.setCurrLineContent(w);
            }
        }
    }

    public void setRightLeftContainerInfo(DocxActiveStyle mActiveStyle)
    {
        // This can only switch a paragraph to right-to-left. A paragraph that is already
        // right-to-left is never switched back here.
        if ((mActiveStyle.rPr.rtl != null) && (mActiveStyle.rPr.rtl) && (!currParagraph.getrToL()))
        {
            currParagraph.setrToL(this.getActiveStyle().rPr.rtl);
        }
    }

    private Range getContentRange(LineContent lc)
    {
        Range contentRange;
        if (currParagraph.getrToL())
        {
            // In right-to-left layout, content extends left from the current position, so its
            // range starts one width to the left.
            Point lcStart = new Point(currPosition.getX() - lc.getWidth(), currPosition.getY());
            contentRange = new Range(lcStart, lc.getWidth(), lc.getHeight());
        }
        else
        {
            contentRange = new Range(currPosition, lc.getWidth(), lc.getHeight());
        }
        return contentRange;
    }

    private void addSpacingBeforeParagraph()
    {
        // Spacing between paragraphs is collapsed. Only the part of space-before that exceeds the
        // previous paragraph's space-after is added. For example, before 12 and after 8 gives 4;
        // before 6 and after 8 gives 0.
        if (!hasContextualSpacingWithPrevious())
        {
            if (getLastParagraph() != null)
            {
                //then this should carry over the spAfter from the last paragraph and
                //only use the difference that this paragraph contains

                float bSpacing = currParagraph.getSpBefore();
                float aSpacing = getLastParagraph().getSpAfter();
                if (bSpacing > aSpacing)
                {

                    currPosition.moveDown(bSpacing - aSpacing);
                }
            }
            else
            {
                currPosition.moveDown(currParagraph.getSpBefore());
            }
        }
    }

    private float computeLeftBeginningOfLine()
    {
        float beginningOfLine;
        Range leftMarginRange = getBarrier(Barrier.Type.LEFTMARGIN).getRange();
        beginningOfLine = leftMarginRange.getxMax();

        //first line look-up requires knowing whether we have any lines in the paragraph
        if (getCurrParagraph().getIndent() != null)
        {
            if (getCurrParagraph().getIndent().getLeft() != null)
            {
                beginningOfLine = beginningOfLine + getCurrParagraph().getIndent().getLeft();
            }
            if (currParagraph.lines.size() == 0)
            {
                if (getCurrParagraph().getIndent().getHanging() != null)
                {
                    beginningOfLine = beginningOfLine - getCurrParagraph().getIndent().getHanging();
                }
                if (getCurrParagraph().getIndent().getFirstLine() != null)
                {
                    beginningOfLine = beginningOfLine + getCurrParagraph().getIndent().getFirstLine();
                }
            }
        }

        return beginningOfLine;
    }

    private float computeRightBeginningOfLine()
    {
        float beginningOfLine;
        // With no right margin barrier, the line starts at 0.
        if (getBarrier(Barrier.Type.RIGHTMARGIN) == null)
        {
            return 0;
        }
        else
        {
            Point rightMarginPosition = getBarrier(Barrier.Type.RIGHTMARGIN).getPosition();
            beginningOfLine = rightMarginPosition.getX();
        }
        return beginningOfLine;
    }

    private void applyParagraphIndents()
    {
        //we need to calculate the indents and set the currPosition
        currPosition.setX(getBarrier(Barrier.Type.LEFTMARGIN).getRange().getxMax());
        // This assumes the paragraph has an indent object; getIndent is not checked for null here.
        if (currParagraph.getIndent().getLeft() != null)
        {
            currPosition.moveRight(currParagraph.getIndent().getLeft());
        }
        //the indent needs to start at the top of the paragraph
        currParagraph.setPosition(new Point(currPosition.getX(), 0));

        if (currParagraph.getIndent().getFirstLine() != null)
        {
            currPosition.moveRight(currParagraph.getIndent().getFirstLine());
        }

        if (currParagraph.getIndent().getHanging() != null)
        {
            currPosition.moveLeft(currParagraph.getIndent().getHanging());
        }
        
        // In a table cell, a negative indent is clamped to 0 so text does not start outside the
        // cell.
        if (currPosition.getX() < 0 && this instanceof DocxCell)
        {
            currPosition.setX(0);
        }

        //the width needs to reflect the indents as well
        currParagraph.setWidth(this.getWidth()- this.getMargins().getRight() - this.getMargins().getLeft());
        if (currParagraph.getIndent().getLeft() != null)
        {
            currParagraph.setWidth(currParagraph.getWidth() - currParagraph.getIndent().getLeft());
        }
        if (currParagraph.getIndent().getRight() != null)
        {
            currParagraph.setWidth(currParagraph.getWidth() - currParagraph.getIndent().getRight());
        }

        //we now need to make sure that the top border is added
        if ((currParagraph.getBorders() != null) && (currParagraph.getBorders().topBorder != null))
        {
            // The top border's spacing moves the text down, below the border.
            currPosition.moveDown(currParagraph.getBorders().topBorder.getSpacing());
        }
    }

    private boolean hasContextualSpacingWithPrevious()
    {
        //If they are in the same paragraph style, then
        //do not add to the spacing

        boolean nContextSpacing =
                getActiveStyle().pPr.getContextualSpacing() != null
                    ? getActiveStyle().pPr.getContextualSpacing().booleanValue()
                    : false;
        DocxParagraph prevPara = getLastParagraph();
        DocxParagraph currPara = getCurrParagraph();
        if (
                nContextSpacing &&
                (prevPara != null) &&
                (prevPara.getXMLData() != null) &&
                (currPara.getXMLData() != null) &&
                (currPara.getXMLData().getpStyle() != null) &&
                (prevPara.getXMLData().getpStyle() != null) &&
                (prevPara.getXMLData().getpStyle().equals(currPara.getXMLData().getpStyle()))
                )
        {
            return true;
        }
        return false;
    }
    
    private boolean hasContextualSpacingWithNext()
    {
        //If they are in the same paragraph style, then
        //do not add to the spacing

        boolean nContextSpacing =
             getActiveStyle().pPr.getContextualSpacing() != null
                ? getActiveStyle().pPr.getContextualSpacing().booleanValue()
                : false;
        
        DocxParagraph currPara = getCurrParagraph();
        
        ArrayList<?> sourceBlc = getRender().currLvlBlc;
        int currIndex = getRender().currLvlBlcIndex;
        DocxPar nextPar = null;
        //We need to get the next paragraph in this BLC which is not a table
        
        if (currIndex < sourceBlc.size() - 1)
        {
            //there is an object after this one which could be a par
            for (int i = currIndex + 1; i < sourceBlc.size(); ++i)
            {
                if (sourceBlc.get(i) instanceof DocxPar)
                {
                    nextPar = (DocxPar)sourceBlc.get(i);
                    break;
                }
            }
        }
        if (
                nContextSpacing &&
                (nextPar != null) &&
                (nextPar.parData != null) &&
                (currPara.getXMLData() != null) &&
                (currPara.getXMLData().getpStyle() != null) && 
                (nextPar.parData.getpStyle() != null) && 
                (nextPar.parData.getpStyle().equals(currPara.getXMLData().getpStyle()))
                )
        {
            return true;
        }
        return false;
    }

    private boolean startsBeyondRightMargin()
    {
        //the beginning of a left-to-right line lies beyond the right margin
        Barrier rBar = getBarrier(Barrier.Type.RIGHTMARGIN);
        // This holds only for left-to-right paragraphs; a right-to-left paragraph always returns
        // false.
        return ((getBeginningOfLine() > rBar.getRange().getxMin()) && (!currParagraph.getrToL()));
    }
}
