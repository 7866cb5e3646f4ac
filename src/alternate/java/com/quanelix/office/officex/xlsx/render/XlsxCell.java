/*
 * Lays out and paints the text of one spreadsheet cell. After the constructor and setProperties
 * have set defaults, addChar groups characters into words and passes words, spaces and line breaks
 * to fitLineContent. fitLineContent places each item on the current Line at currPosition and, when
 * wrapping is on, hands full lines to fitLine. fitLine fixes baselines, appends the line to lines
 * and moves the pen down. align then shifts the finished lines inside the cell through
 * XlsxCellAlignment, and draw paints the border followed by those lines. Fill colour, borders and
 * merge state are held beside the text and feed hasInformation and drawShading.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Borders;
import com.quanelix.office.officex.layout.Character;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.layout.OnScreen;
import com.quanelix.office.officex.layout.SpaceCharacter;
import com.quanelix.office.officex.layout.SuperscriptCharacter;
import com.quanelix.office.officex.layout.TextCharacter;
import com.quanelix.office.officex.layout.Word;
import com.quanelix.office.officex.xlsx.parse.XlsxBorder;
import com.quanelix.office.officex.xlsx.parse.XlsxCellInfo;
import com.quanelix.office.officex.xlsx.parse.XlsxColor;
import com.quanelix.office.officex.xlsx.parse.XlsxFill;

import java.util.ArrayList;

public class XlsxCell extends OnScreen
{

    /**
     * Default paddings, orientations and indents of a cell
     */
    public static int DEFAULT_HORIZONTAL_PADDING = 8;
    /**
     * These constants are public and not final, so assigning one changes what later constructor
     * and setProperties calls give to new cells. The paddings share the units of getWidth and
     * getHeight, because fitLineContent subtracts twice the horizontal padding from the width and
     * alignBottom subtracts the vertical padding from the height.
     */
    public static int DEFAULT_VERTICAL_PADDING = 8;
    public static String DEFAULT_VERTICAL_ORIENTATION = "bottom";
    public static String DEFAULT_HORIZONTAL_ORIENTATION = "left";
    public static int DEFAULT_LEFT_INDENT = 0;
    public static int DEFAULT_RIGHT_INDENT = 0;

    //Backlink to worksheet
    private XlsxWorksheet sheet;

    /**
     * Line being filled. It is not part of lines until fitLine appends it, so drawing, moving,
     * getLineHeight and the alignment code all ignore it until then. It stays null until
     * setProperties runs.
     */
    private Line currLine;

    /**
     * The word addChar is assembling, or the space, line break or split word fitLineContent is
     * placing. It is null between words.
     */
    private LineContent currLineContent;

    private OfficeFont currFont;

    private Color currFontColor;

    /**
     * Pen position for the next item. x advances by each placed width and returns to the left
     * indent on a new line; y grows by the height of each committed line.
     */
    private Point currPosition;

    /**
     * Committed lines only, in top-to-bottom order; these are the lines that draw, move, align and
     * the extent queries work on.
     */
    private ArrayList<Line> lines;

    private int rowNumber;

    private int columnNumber;

    /**
     * Subtracted from the cell height by alignBottom; the layout code in this class does not read
     * it.
     */
    private float vertPadding;

    private float horPadding;

    private XlsxCellInfo xmlData;

    private XlsxCellAlignment xlsxCellAlignment;

    private String numProperty;

    private float leftIndent;

    private float rightIndent;

    private Color bckgrdColor;

    private boolean wrapText;

    /**
     * Both spans start at 1 in the constructor and again in setProperties.
     */
    private int columnSpanned;

    private int rowSpanned;

    /**
     * A merged cell counts as carrying information in hasInformation even when it has no text,
     * fill or borders.
     */
    private boolean merged; 

    /**
     * Created only by setProperties, so it is null on a cell that has only been constructed.
     */
    private ArrayList<XlsxCell> cellsInMerge;

    public Line getCurrLine() {
        return currLine;
    }

    public void setCurrLine(Line currLine) {
        this.currLine = currLine;
    }

    public XlsxCellInfo getXmlData()
    {
        return xmlData;
    }

    public void setXmlData(XlsxCellInfo xmlData)
    {
        this.xmlData = xmlData;
    }

    public String getNumProperty()
    {
        return numProperty;
    }

    public void setNumProperty(String numProperty)
    {
        this.numProperty = numProperty;
    }

    public Color getBckgrdColor() {
        return bckgrdColor;
    }
    
    public void setBckgrdColor(Color bckgrdColor) {
        this.bckgrdColor = bckgrdColor;
    }

    public int getColumnSpanned() {
        return columnSpanned;
    }

    public void setColumnSpanned(int columnSpanned) {
        this.columnSpanned = columnSpanned;
    }

    public int getRowSpanned() {
        return rowSpanned;
    }

    public void setRowsSpanned(int rowSpanned) {
        this.rowSpanned = rowSpanned;
    }

    public ArrayList<XlsxCell> getCellsInMerge()
    {
        return cellsInMerge;
    }

    public void setCellsInMerge(ArrayList<XlsxCell> cellsInMerge)
    {
        this.cellsInMerge = cellsInMerge;
    }

    public void setLines(ArrayList<Line> lines) {
        this.lines = lines;
    }
   
    public ArrayList<Line> getLines() {
        return lines;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public Point getCurrPosition() {
        return currPosition;
    }

    public void setCurrPosition(Point currPosition) {
        this.currPosition = currPosition;
    }

    public LineContent getCurrLineContent() {
        return currLineContent;
    }

    public void setCurrLineContent(LineContent currLineContent)
    {
        this.currLineContent = currLineContent;
    }

    public OfficeFont getCurrFont()
    {
        return currFont;
    }

    public void setCurrFont(OfficeFont currFont)
    {
        this.currFont = currFont;
    }

    public Color getCurrFontColor()
    {
        return currFontColor;
    }

    public void setCurrFontColor(Color currFontColor)
    {
        this.currFontColor = currFontColor;
    }

    /**
     * Returns the same field as getXmlData.
     */
    public XlsxCellInfo getXMLData()
    {
        return xmlData;
    }

    public float getHorPadding() {
        return horPadding;
    }

    public void setHorPadding(float horPadding) {
        this.horPadding = horPadding;
    }

    public float getVertPadding() {
        return vertPadding;
    }

    public void setVertPadding(float vertPadding) {
        this.vertPadding = vertPadding;
    }

    public XlsxCellAlignment getXlsxCellAlignment()
    {
        return xlsxCellAlignment;
    }

    public void setXlsxCellAlignment(XlsxCellAlignment xlsxCellAlignment)
    {
        this.xlsxCellAlignment = xlsxCellAlignment;

    }

    /**
     * These four accessors delegate to the XlsxCellAlignment that the constructor creates, which
     * align later reads.
     */
    public String getHorizontalAlignment()
    {
        return getXlsxCellAlignment().horizontalAlignment;
    }

    public void setHorizontalAlignment(String horizontalAlignment) {
        getXlsxCellAlignment().horizontalAlignment = horizontalAlignment;
    }

    public String getVerticalAlignment() {
        return getXlsxCellAlignment().verticalAlignment;
    }

    public void setVerticalAlignment(String verticalAlignment) {
        getXlsxCellAlignment().verticalAlignment = verticalAlignment;
    }

    /**
     * Alias of getNumProperty and setNumProperty over the same field.
     */
    public String getNumberingProp()
    {
        return numProperty;
    }

    public void setNumberingProp(String numberingProp)
    {
        this.numProperty = numberingProp;
    }

    public boolean isWrapText()
    {
        return wrapText;
    }

    public void setWrapText(boolean wrapText)
    {
        this.wrapText = wrapText;
    }

    /**
     * Same list as getCellsInMerge.
     */
    public ArrayList<XlsxCell> getMergedCells()
    {
        return cellsInMerge;
    }

    public boolean isMerged()
    {
        return merged;
    }

    public void setMerged(boolean merged)
    {
        this.merged = merged;
    }

    /**
     * True once fitLine has committed at least one line; text still in the current line or in a
     * pending word does not count.
     */
    public boolean hasContent() {
        return !lines.isEmpty();
    }

    public float getLeftIndent()
    {
        return leftIndent;
    }

    public void setLeftIndent(float leftIndent)
    {
        this.leftIndent = leftIndent;
    }

    public float getRightIndent()
    {
        return rightIndent;
    }

    public void setRightIndent(float rightIndent)
    {
        this.rightIndent = rightIndent;
    }

    public XlsxWorksheet getSheet()
    {
        return sheet;
    }

    public void setSheet(XlsxWorksheet sheet)
    {
        this.sheet = sheet;
    }

    public XlsxCellBorder getXlsxCellBorder() {
        return xlsxCellBorder;
    }

    // Border of the cell
    private XlsxCellBorder xlsxCellBorder;

    /**
     * Replaces the border with one built from the parsed border. Because draw paints whichever
     * border is current and the constructor always sets one, draw always has a border object to
     * use.
     */
    void applyBorder(XlsxBorder border)
    {
        this.xlsxCellBorder = new XlsxCellBorder(this, border);
    }

    private void resetBorder()
    {
        this.xlsxCellBorder = new XlsxCellBorder(this);
    }

    /**
     * Gives the cell an alignment helper, an empty border, a zero position, no indents, a 1x1
     * span, an empty line list and empty Borders. It does not create currPosition, the first Line
     * or cellsInMerge, so setProperties has to run before text is placed through addChar or
     * fitLineContent.
     */
    public XlsxCell(int column, int row, XlsxWorksheet inputSheet) throws InterruptedException
    {
        setSheet(inputSheet);
        setXlsxCellAlignment(new XlsxCellAlignment(this));
        resetBorder();
        setPosition(new Point(0, 0));
        setLeftIndent(DEFAULT_LEFT_INDENT);
        setRightIndent(DEFAULT_RIGHT_INDENT);
        setColumnSpanned(1);
        setRowsSpanned(1);
        setRowNumber(row);
        setColumnNumber(column);
        setLines(new ArrayList<Line>());
        setBorders(new Borders());
    }

    /**
     * Resets the layout state for the parsed cell: pen and position go back to 0,0, a fresh first
     * line is opened and a new empty merge list is created. It applies default bottom-left
     * alignment, default paddings and black text. It does not clear lines, so lines committed
     * earlier remain.
     */
    public void setProperties(XlsxCellInfo xlsxCellInfo) throws InterruptedException
    {

        setCurrPosition(new Point(0, 0));
        setPosition(new Point(0, 0));
        // startNewLine reads currPosition, so the pen has to be set first.
        startNewLine();
        setLeftIndent(DEFAULT_LEFT_INDENT);
        setRightIndent(DEFAULT_RIGHT_INDENT);
        setCellsInMerge(new ArrayList<XlsxCell>());

        setXmlData(xlsxCellInfo);
        // Row and column come from the parsed reference and override the constructor arguments;
        // xlsxCellInfo and its reference must be non-null here.
        setRowNumber(this.xmlData.getRef().row);
        setColumnNumber(this.xmlData.getRef().col);
        setVerticalAlignment(DEFAULT_VERTICAL_ORIENTATION);
        setHorizontalAlignment(DEFAULT_HORIZONTAL_ORIENTATION);
        setColumnSpanned(1);
        setRowsSpanned(1);
        setHorPadding(DEFAULT_HORIZONTAL_PADDING);
        setVertPadding(DEFAULT_VERTICAL_PADDING);
        setCurrFontColor(new Color(java.awt.Color.BLACK));

    }


    /*
    * Draws the cell borders and then its lines of text
    * */
    @Override
    public void draw(OfficePageRenderInfo pageRenderInfo) throws InterruptedException
    {
        // Background shading is not painted here; it needs a separate drawShading call.
        xlsxCellBorder.draw(pageRenderInfo);
        drawLines(pageRenderInfo);
    }

    @Override
    public void move(Point offset) throws InterruptedException
    {
        // The committed lines carry their own positions, so they are shifted by the same offset as
        // the cell. Content still in currLine is not moved.
        super.move(offset);
        moveLines(offset);
    }

    /**
     * Works on committed lines only. Each call shifts them again, so calling it twice doubles the
     * offsets.
     */
    public void align() throws InterruptedException
    {
        getXlsxCellAlignment().align();
    }

    /**
     * A cell is treated as empty only when all four conditions hold: the background is null or
     * equal to white, there are no committed lines, there are no borders (getBorders is null or
     * reports none), and the cell is not merged. For example, a white cell without text or borders
     * that belongs to a merge still returns true.
     */
    public boolean hasInformation()
    {
        Color EmptyColour = new Color(java.awt.Color.WHITE);
        boolean emptyShading = false;
        boolean emptyLines = false;
        boolean emptyBorders = false;

        if (this.getBckgrdColor() == null || this.getBckgrdColor().equals(EmptyColour)) {
            emptyShading = true;
        }

        if (this.getLines() == null || this.getLines().size() == 0) {
            emptyLines = true;
        }

        if (this.getBorders() == null || (this.getBorders() != null && !this.getBorders().hasBorders())) {
            emptyBorders = true;
        }

        if (!(emptyShading && emptyLines && emptyBorders && !this.isMerged())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills the cell rectangle at its position and size with the background colour. A null
     * background draws nothing, while a white one is still painted.
     */
    public void drawShading(OfficePageRenderInfo pri) throws InterruptedException
    {
        if (this.getBckgrdColor() != null) {
            Rectangle shading = new Rectangle(this.getPosition(), this.getWidth(), this.getHeight(), bckgrdColor);
            shading.draw(pri);
        }
    }

    /**
     * Places one item and loops until it, or the remainder of a split word, has been added. For
     * example, with width 100, horizontal padding 8 and no right indent, 84 is usable. At x 70, a
     * word 20 wide gives 90 > 84. On a non-empty line, fitLine commits the line and x returns to
     * the left indent; the next pass then adds the word at x 0 and moves x to 20.
     */
    public void fitLineContent(LineContent inputLineContent) throws InterruptedException
    {
        //LineContent contains one object - could be Word, SpaceCharacter, Graphics, NewLineCharacter
        //Every object is processed in while loop, if there is no place for line, next one is used

        LineContent lineContent = inputLineContent;

        boolean done = false;
        do {
            // Thread.interrupted clears the flag as it reports it, and the exception carries the
            // cancellation up through addChar.
            if (Thread.interrupted()) throw new InterruptedException();
            //Flag for whether new line has to begin
            boolean startNewLine = false;

            //Flag for whether the content does not fit on a still empty line and has to be split
            boolean isFirstVisibleLineItem = false;

            //Setting the position before the width is measured
            lineContent.setPosition(getCurrPosition().copy());

            float widthInPt = lineContent.getWidth();

            // With wrapText off the test is skipped, and every item is appended at the pen even
            // past the right edge. A sum of exactly 0, such as a zero-width item at x 0, never
            // counts as overflow.
            if (getCurrPosition().getX() + widthInPt != 0 && getCurrPosition().getX() + widthInPt > getWidth() - (2 * getHorPadding()) - getRightIndent() &&
                    this.isWrapText())
            {
                startNewLine = true;
            }

            // A word that overflows an empty line would never fit on any new line either, so it
            // must be split instead of wrapped. An overflowing space on an empty line is placed
            // there as it is.
            if (getCurrLine().isEmpty() && startNewLine && lineContent instanceof Word && ((Word) lineContent).getCharacters().size() > 1)
            {
                isFirstVisibleLineItem = true;
            }

            if (isFirstVisibleLineItem)
            {
                // The split width is the space the overflow test above leaves on this line.
                float boundingWidthInPt = getWidth() - (2 * getHorPadding()) - getRightIndent() - getCurrPosition().getX();
                // The first part fills this line and the second part is retried on the next pass
                // of the loop.
                ArrayList<Word> splittedWords = ((Word) lineContent).splitIntoTwoWords(boundingWidthInPt);

                // The two parts are read by index, so the split has to yield at least two words.
                Word wordToDraw = splittedWords.get(0);
                Word wordNewPosition = splittedWords.get(1);

                wordToDraw.setPosition(getCurrPosition().copy());

                setCurrLineContent(wordToDraw);

                // The recursive call places the first part under the same rules as any other item.
                fitLineContent(wordToDraw);

                // The line is closed at once, so the remainder starts at the left indent of a
                // fresh line.
                fitLine();

                // The remainder is positioned at the pen after the line break, before the loop
                // measures it again.
                wordNewPosition.setPosition(getCurrPosition().copy());

                setCurrLineContent(wordNewPosition);

                lineContent = wordNewPosition;


            } else
            {

                //Object does not fit, so a new line is started; otherwise it is added
                if (isWrapText() && startNewLine && !getCurrLine().isEmpty())
                {
                    // The item is not added here. done stays false, so the next pass measures it
                    // again at the start of the fresh line.
                    fitLine();
                } else
                {
                    // Reached when the item fits, when wrapping is off, or when it overflows an
                    // empty line without being a word of two or more characters; such an item
                    // stays on the line as it is.
                    getCurrLine().addLineContent(lineContent);
                    getCurrPosition().moveRight(widthInPt);
                    done = true;
                }

            }

        } while(!done);

    }

    /**
     * Puts every item of the current line on one baseline: the line's top plus its ascending
     * height. Word characters get consecutive x positions from the word's own x, each moving on by
     * the previous character's width. A Graphics item is raised by its own height so its bottom
     * rests on the baseline. For example, line top 10 and ascent 12 give baseline 22, and a
     * 15-high image gets y 7.
     */
    private void alignLineContents() throws InterruptedException
    {
        Line line = currLine;
        float yPosition = line.getPosition().getY() + line.getAscendingHeight();
        for (LineContent lineContent : line.getLineContent())
        {
            float xPosition = lineContent.getPosition().getX();
            lineContent.setPosition(new Point(xPosition, yPosition));
            if (lineContent instanceof Word)
            {
                for (Character character : ((Word) lineContent).getCharacters())
                {
                    character.setPosition(new Point(xPosition, yPosition));
                    xPosition += character.getWidth();
                }
            }
            if (lineContent instanceof Graphics)
            {
                lineContent.setPosition(new Point(lineContent.getPosition().getX(), yPosition - lineContent.getHeight()));
            }
        }
    }

    /**
     * Baselines are fixed before the line is stored. The pen then moves down by the line's height
     * and back to the left indent, and startNewLine opens the next line at that point. For
     * example, a 14-high line at y 0 leaves the pen at y 14.
     */
    public void fitLine() throws InterruptedException
    {

        alignLineContents();

        getLines().add(getCurrLine());
        getCurrPosition().moveDown(getCurrLine().getHeight());
        getCurrPosition().setX(getLineStartX());

        startNewLine();
    }

    /**
     * Sum of the committed line heights, excluding the line still being filled. The vertical
     * alignments compare this total with the cell height.
     */
    public float getLineHeight()
    {
        float height = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            height += lines.get(i).getHeight();
        }
        return height;
    }

    /**
     * Characters of a word are only buffered here. The word is measured and placed when the
     * following space or line break arrives, so a trailing word reaches lines only through a
     * closing NewLineCharacter, or through explicit fitLineContent and fitLine calls.
     */
    public void addChar(Character ch) throws InterruptedException
    {

        // Text characters build up the current word; spaces and new lines close it
        if ((ch instanceof TextCharacter || ch instanceof SuperscriptCharacter))
        {
            if (getCurrLineContent() == null)
            {
                Word word = new Word();
                word.addCharacter(ch);
                setCurrLineContent(word);
            } else if (getCurrLineContent() instanceof Word)
            {
                ((Word) getCurrLineContent()).addCharacter(ch);
            }
        } else if (ch instanceof SpaceCharacter)
        {
            if (getCurrLineContent() == null)
            {
                setCurrLineContent(ch);
                fitLineContent(ch);
            } else
            {
                // The pending word is placed before the space so that the two keep their order on
                // the line.
                fitLineContent(getCurrLineContent());
                setCurrLineContent(ch);
                fitLineContent(ch);
            }
            setCurrLineContent(null);
        } else if (ch instanceof NewLineCharacter)
        {
            if (getCurrLineContent() == null)
            {
                setCurrLineContent(ch);
                fitLineContent(ch);
                // A line break with no pending word still closes the line, so consecutive breaks
                // give lines that hold only the break.
                fitLine();
            } else
            {
                fitLineContent(getCurrLineContent());
                setCurrLineContent(ch);
                fitLineContent(ch);
                setCurrLineContent(null);
                fitLine();
            }
            setCurrLineContent(null);
        }
    }

    public boolean selfContainedCell()
    {
        float cellContentWidth = 0;
        float cellContentHeight = 0;
        for (Line line : lines) {
            if (line.getWidth() > cellContentWidth) {
                cellContentWidth = line.getWidth();
            }
            cellContentHeight += line.getHeight();
        }
        if (cellContentHeight > this.getHeight()) {
            return false;
        } else if (cellContentWidth > this.getWidth()) {
            return false;
        }
        return true;
    }


    /**
     * The line starts at the pen's current coordinates, taken into a new Point, so later pen moves
     * leave the line's position as it was.
     */
    private void startNewLine() throws InterruptedException
    {
        setCurrLine(new Line());
        getCurrLine().setPosition(new Point(getCurrPosition().getX(), getCurrPosition().getY()));
    }

    /**
     * Lines after the first start at the left indent; the first starts where setProperties left
     * the pen, at x 0.
     */
    private float getLineStartX()
    {
        return getLeftIndent();
    }

    /**
     * Picks the fill colour: the foreground colour if present, otherwise the background colour.
     * From that colour, an explicit ARGB value wins. Otherwise a theme index is used, with 0 as
     * white, 1 as black and any other index looked up in the sheet theme. Failing that, an indexed
     * palette entry is used. A tint, if given, is then applied to the result.
     */
    public void addFill(XlsxFill xlsxFill)
    {
        XlsxColor colorToUse = null;
        if (xlsxFill.fgColor != null)
            colorToUse = xlsxFill.fgColor;
        else if (xlsxFill.bgColor != null)
            colorToUse = xlsxFill.bgColor;

        if (colorToUse != null)
        {
            if (colorToUse.argbColor != null)
                this.bckgrdColor = colorToUse.argbColor.copy();
            else if (colorToUse.theme != null && this.getSheet().theme.indexedColorSchemeNames.size() >= colorToUse.theme)
            {
                if (colorToUse.theme == 0)
                    this.bckgrdColor = new Color(255, 255, 255);
                else if (colorToUse.theme == 1)
                    this.bckgrdColor = new Color(0, 0, 0);
                else if (this.getSheet().theme.getColorByIndex(colorToUse.theme) != null)
                    this.bckgrdColor = this.getSheet().theme.getColorByIndex(colorToUse.theme).copy();

            } else if (colorToUse.indexColor != null)
            {
                // When the palette has no entry at that index, bckgrdColor keeps its previous
                // value.
                java.awt.Color colorAtIndex = sheet.indexedColors.findColorAt(colorToUse.indexColor);
                if (colorAtIndex != null) {
                    this.bckgrdColor = new Color(colorAtIndex);
                }
            }
            if (bckgrdColor != null && colorToUse.tint != null) {
                bckgrdColor.applyTintXlsx(colorToUse.tint);
            }
        }
    }
    
    /**
     * Horizontal extent including text that runs past the right edge: the larger of the cell width
     * and the distance from the cell's left x to the furthest right edge of any committed item,
     * with line breaks excluded. For example, a cell at x 100 and 50 wide whose text ends at x 180
     * reports 80.
     */
    public float getReachOfCell()
    {
        
        float xMinOfCell = this.getPosition().getX();
        float xMaxOfCell = this.getPosition().getX();
        float biggerWidth = this.getWidth();
        
        for(Line line: this.getLines())
        {
           for(LineContent linecontent: line.getLineContent())
           {
               if(linecontent instanceof NewLineCharacter) continue;
               
               if(linecontent.getRange().getxMax() > xMaxOfCell)  xMaxOfCell = linecontent.getRange().getxMax();               
           }
        }
        
        if(xMaxOfCell - xMinOfCell > biggerWidth)
        {
            biggerWidth = xMaxOfCell - xMinOfCell;
        }
        
        return biggerWidth;
    }
    
    /**
     * Vertical counterpart of getReachOfCell, with line breaks counted. For example, a cell at y
     * 20 and 30 high whose content reaches y 70 reports 50.
     */
    public float getDepthOfCell()
    {
        float yMinOfCell = this.getPosition().getY();
        float yMaxOfCell = this.getPosition().getY();
        float biggerHeight = this.getHeight();
        
        for(Line line: this.getLines())
        {
           for(LineContent linecontent: line.getLineContent())
           {              
               if(linecontent.getRange().getyMax() > yMaxOfCell)  yMaxOfCell = linecontent.getRange().getyMax();
           }
        }
        
        if(yMaxOfCell - yMinOfCell > biggerHeight)
        {
            biggerHeight = yMaxOfCell - yMinOfCell;
        }
        
        return biggerHeight;
    }

    
    @Override
    public String toString()
    {
        String value = "";
        for (Line line : this.getLines())
        {
            value += line.toString();
        }

        return value;
    }

    private void drawLines(OfficePageRenderInfo pri) throws InterruptedException
    {

        for (Line line : this.getLines())
        {
            line.draw(pri);
        }

    }

    /**
     * Only committed lines move; the line being filled keeps its coordinates.
     */
    private void moveLines(Point offset) throws InterruptedException
    {
        for (Line line : this.getLines())
        {
            line.move(offset);
        }
    }

    /**
     * Recolours only the Word characters in committed lines. Spaces, graphics, the pending word,
     * the current line and currFontColor are left unchanged.
     */
    public void setColorForAllText(Color color)
    {
        for (Line line : this.getLines())
        {
            for (LineContent lineContent : line.lineContent)
            {
                if (lineContent instanceof Word)
                {
                    for (Character character : ((Word) lineContent).getCharacters())
                    {
                        character.setColor(color);
                    }
                }

            }
        }
    }

}
