/*
 * Lays out text inside a rectangular box as Paragraphs made of Lines of Words and spacing
 * characters. Each constructor sets the resolution, zero margins and size, then feeds text one
 * character at a time into addChar, either from a parsed shape body (addTextBody) or from parallel
 * string, color and font lists (addTextRuns). addChar groups text characters into a pending Word
 * and, at each space or newline, passes it to fitLineContent, which places it at the pen position,
 * wraps through fitLine and splits words wider than the box. A newline closes the paragraph
 * through fitParagraph, which adds it to the container's block list. The pen position, current
 * line, pending content and current paragraph are inherited state shared by all these methods.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.Margin;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.layout.Paragraph;
import com.quanelix.office.officex.layout.SpaceCharacter;
import com.quanelix.office.officex.layout.TextCharacter;
import com.quanelix.office.officex.layout.Word;
import com.quanelix.office.officex.xlsx.parse.XlsxDrPar;
import com.quanelix.office.officex.xlsx.parse.XlsxDrRun;
import com.quanelix.office.officex.xlsx.parse.XlsxSp;
import com.quanelix.office.officex.xlsx.parse.XlsxTwoCellAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxTxBody;
import com.quanelix.office.officex.xlsx.parse.XlsxXdr;

import java.util.ArrayList;

public class XlsxTextBox extends OfficeContainer
{
	private OfficeFont currFont;
	public OfficeFont getCurrFont() { return currFont; }
	public void setCurrFont(OfficeFont currFont) { this.currFont = currFont;	}		
	
	/**
	 * Holds the parsed paragraph being laid out, and startNewParagraph copies its settings; it
	 * stays null for boxes built from string lists.
	 */
	private XlsxDrPar currDrawingPar;
	
	/**
	 * Alignment given to paragraphs when no parsed paragraph is set; addTextRuns replaces it.
	 */
	private String defaultAlignment = "None";
	
	private Color currFontColor;
	public Color getCurrFontColor() { return this.currFontColor; }
	public void setCurrFontColor(Color currFontColor) { this.currFontColor = currFontColor; }
	
	private int row;
	public int getRow() { return row; }
	public void setRow(int row) { this.row = row; }
	
	private int column;
	public int getColumn() { return column; }
	public void setColumn(int column) { this.column = column; }
	
	private float columnDistance;
	public float getColumnDistance() { return columnDistance; }
	public void setColumnDistance(float columnDistance) { this.columnDistance = columnDistance; }
	
	private float rowDistance;
	public float getRowDistance() { return rowDistance; }
	public void setRowDistance(float rowDistance) { this.rowDistance = rowDistance; }
	
	private int resolution;
	public int getResolution() { return resolution; }
	public void setResolution(int resolution) { this.resolution = resolution; }
	
	private XlsxDrPar getCurrDrawingPar() { return this.currDrawingPar; }
	
	private Color getRunColor(XlsxDrRun run)
	{
		return run.color;
	}

	public XlsxTextBox(XlsxXdr xdr, int resolution)
	{
		// Resolution must be set before any text is added, because the default and run fonts are
		// sized from it.
		setResolution(resolution);
		setMargins(new Margin(0.0f,0.0f,0.0f,0.0f));
		
		setWidth(xdr.shape.shapeProperties.xExtent);
		setHeight(xdr.shape.shapeProperties.yExtent);
		this.setRow(xdr.stRow);
		this.setColumn(xdr.stCol);
		this.setColumnDistance(xdr.stColOffset);
		this.setRowDistance(xdr.stRowOffset);
		
		addTextBody(xdr.shape.textBody);
	}
	
	public XlsxTextBox(XlsxSp xlsxSp, int resolution)
	{
		setResolution(resolution);
		setMargins(new Margin(0.0f,0.0f,0.0f,0.0f));
		
		setWidth(xlsxSp.shapeProperties.xExtent);
		setHeight(xlsxSp.shapeProperties.yExtent);
		
		addTextBody(xlsxSp.textBody);
	}
	
	public XlsxTextBox(int resolution, float width, float height, ArrayList<String> strings, ArrayList<Color> colors, ArrayList<OfficeFont> fonts, String alignment)
	{
		this.setResolution(resolution);
		this.setMargins(new Margin(0.0f,0.0f,0.0f,0.0f));
		this.setWidth(width);
		this.setHeight(height);
		
		addTextRuns(strings, colors, fonts, alignment);		
	}

	public XlsxTextBox(XlsxTwoCellAnchor twoCellAnchor, int resolution)
	{
		setResolution(resolution);
		setMargins(new Margin(0.0f,0.0f,0.0f,0.0f));
		setWidth(twoCellAnchor.shapeProperties.xExtent);
		// A zero-width anchor gets a fallback width of 500 times the resolution, for example 48000
		// at resolution 96.
		if(this.getWidth() == 0.0f) {
			setWidth(500 * resolution);
		}
		setHeight(twoCellAnchor.shapeProperties.yExtent);
		this.setRow(twoCellAnchor.stRow);
		this.setColumn(twoCellAnchor.stCol);
		this.setColumnDistance(twoCellAnchor.stColOffset);
		this.setRowDistance(twoCellAnchor.stRowOffset);
		
		addTextBody(twoCellAnchor.textBody);
	}
	
	public XlsxTextBox() {}
	
	@Override
	public void draw(OfficePageRenderInfo canvas) {
		super.draw(canvas);		
	}
	
	@Override
	public void move(Point distance) {		
		super.move(distance);
	}
	
	  	  
		/**
		 * The three lists are read by the same index, so colors and fonts must be at least as long
		 * as strings. The default font set first only matters when strings is empty, since each
		 * string replaces it. A closing newline then flushes the last word and paragraph.
		 */
		private void addTextRuns(ArrayList<String> strings, ArrayList<Color> colors, ArrayList<OfficeFont> fonts, String horizontalAlignment)
		{
			com.quanelix.office.officex.layout.Character currChar = null;
			
			this.defaultAlignment = horizontalAlignment;
			this.currParagraph = createDefaultParagraph();
			this.currParagraph.setAlignment(horizontalAlignment);
			
			this.currFont = FontHelper.getDefaultFont(this.getResolution());	
			
			for (int i = 0; i < strings.size(); i++)
			{
				currFont = fonts.get(i);
				currFontColor = colors.get(i);
				
				String currString = strings.get(i);
				for (int j = 0; j < currString.length();j++)
				{					
					char currChar_value = currString.charAt(j);

					// \r and \n each end a paragraph, so a \r\n pair also produces a paragraph
					// holding only the second newline.
					if (currChar_value == '\r' || currChar_value == '\n') {
						currChar = new NewLineCharacter(this.getCurrPosition(), this.getCurrFont(), getCurrFontColor(), FontHelper.getFontMetrics(getCurrFont().javaFont));
					} else if (currChar_value == ' ') {
						currChar = new SpaceCharacter(this.getCurrPosition(), this.getCurrFont(), getCurrFontColor(), FontHelper.getFontMetrics(getCurrFont().javaFont));
					} else {
						currChar = new TextCharacter(currChar_value,this.getCurrPosition(), this.getCurrFont(), getCurrFontColor(), FontHelper.getFontMetrics(getCurrFont().javaFont));
					}

					addChar(currChar);
				}
			}			
			currChar = new NewLineCharacter(this.getCurrPosition(), this.getCurrFont(), getCurrFontColor(), FontHelper.getFontMetrics(getCurrFont().javaFont));
			addChar(currChar);

		}

		/**
		 * Loops until the content is placed or dropped. On an empty line, a Word wider than the
		 * space inside the margins is split and its first part placed, while a space that does not
		 * fit is dropped. Otherwise, content that would pass the box's right edge closes the line
		 * through fitLine, and the loop retries on a new line.
		 */
		public void fitLineContent(LineContent currLineContent) 
		{
			this.currLineContent = currLineContent;
			
			boolean lineContentFit = false;
			while (!lineContentFit)
			{
				float lineContentWidth = this.currLineContent.getWidth();
				
				boolean fitLineContent = false;
				boolean containsMoreWordsThanFitOnLine =  false;					
				boolean needsToSplitWord = false;
				
				//See if currLineContent will be too wide to fit into the textbox.
				if(currLine == null)
				{
					Line line = new Line();
					line.setPosition(this.getCurrPosition().copy());
					this.setCurrLine(line);
				}
				
				// Tests against the width inside the margins, while the placement test below uses
				// the full width; the two agree when margins are zero, as every constructor with
				// arguments sets them.
				if(this.getCurrPosition().getX() + lineContentWidth > this.getWidth() - (getMargins().getLeft() + getMargins().getRight()))
				{
					fitLineContent = true;
				}
				
				if(this.getCurrLine().isEmpty() == true && fitLineContent == true) 
				{
					if(this.currLineContent instanceof Word || this.currLineContent instanceof SpaceCharacter)
					{
						containsMoreWordsThanFitOnLine = true;						
					}
				}
				
				// The word needs to be split up
				if(containsMoreWordsThanFitOnLine && this.currLineContent instanceof Word)
				{
					needsToSplitWord = true;
				}else if (containsMoreWordsThanFitOnLine && this.currLineContent instanceof SpaceCharacter) //Just drop the spaces if they don't fit on this line
				{
					// lineContentFit is now set, so continue ends the loop without adding the
					// space to the line.
					lineContentFit = true;
					continue;
				}
					
				if(needsToSplitWord == true)
				{
					float widthAvailable = this.getWidth() - (this.getMargins().getLeft() + this.getMargins().getRight());
				
					Word wordToSplit = (Word) this.currLineContent;
								
					wordToSplit.setPosition(this.getCurrPosition().copy());
					
					// The first word is placed at the pen position and the pen moves past it. The
					// second becomes the pending content, and the next pass tests it on a line
					// that is no longer empty, so it is not split again there and overflow sends
					// it to a new line.
					ArrayList<Word> words = wordToSplit.splitIntoTwoWords(widthAvailable);		
				
					//There should be two Words in the words Arraylist.
					Word firstWord = (Word) words.get(0);
					
					Word secondWord = (Word) words.get(1);
					
					firstWord.setPosition(this.getCurrPosition().copy());
					
					this.setCurrLineContent(firstWord);
					positionWordCharacters();
					this.getCurrLine().addLineContent(firstWord);
					this.getCurrPosition().moveRight(firstWord.getWidth());
					
					secondWord.setPosition(this.getCurrPosition().copy());
					this.setCurrLineContent(secondWord);
					
					this.currLineContent = secondWord;
				}else{
					//All is well, add the LineContent to the line and end the while loop.
					if(this.getCurrPosition().getX() + this.currLineContent.getWidth() > this.getWidth())
					{
						// fitLine resets currLine to null, so the next pass starts a fresh line at
						// x = 0 and retries the same content.
						fitLine();
					}else{
						this.currLineContent.setPosition(this.getCurrPosition().copy());
						// A Word's characters get their positions only now, once the word's start
						// point is known.
						positionWordCharacters();
						this.currLine.addLineContent(this.currLineContent);

						//Move the current position right so the next LineContent will be in the right place
						currPosition.moveRight(this.currLineContent.getWidth());
						lineContentFit = true;
					}
				}				
			}
		}
		
		/**
		 * Within this class it is called only after fitLineContent, which leaves currLine non-null
		 * as fitLine requires.
		 */
		public void fitParagraph()
		{		
			this.fitLine();
			this.getBlc().add(this.currParagraph);
			startNewParagraph();
		}
		
		public void fitLine()
		{
			//move the line to the bottom of the line's container
			this.currLine.move(new Point(0, this.currLine.getHeight() - this.currLine.getDescendingHeight()));
			
			alignTextHorizontally();
			this.currParagraph.addLine(this.currLine);
			
			//move the Y position down the height of the line that was just added
			this.currPosition.moveDown(this.currLine.getHeight());
			this.currPosition.setX(0);
			// Clearing currLine makes the next addChar or fitLineContent start a new line at the
			// updated pen position.
			this.currLine = null;
		}
		
		public void addChar(com.quanelix.office.officex.layout.Character character)
		{

			//If the current line is null just make a new line
			if(this.currLine == null)
			{
				Line line = new Line();
				line.setPosition(this.getCurrPosition().copy());
				this.setCurrLine(line);
			}
			
			// Text characters only extend the pending Word; nothing is placed until a space or
			// newline arrives.
			if(character instanceof TextCharacter) //If character is a Text Character
			{
				if(this.currLineContent == null) //Make the LineContent a Word
				{
					Word word = new Word();
					word.addCharacter(character);
					this.currLineContent = word;
				}else if (this.currLineContent instanceof Word) //LineContent already a word so just add the character to the word
				{
					((Word)this.currLineContent).addCharacter(character);
				}								
			}else if (character instanceof  SpaceCharacter){ //If a SpaceCharacter
				//fit the LineContent into the Line				
				
				if(this.currLineContent == null){
					fitLineContent(character);
				}else{
					// The pending word is fitted before the space so the two keep their order on
					// the line.
					fitLineContent(this.currLineContent);
					fitLineContent(character);
				}
				this.currLineContent = null;
				
			}else if (character instanceof NewLineCharacter){ //If a New Line character				
				// The newline character is fitted like other content before the paragraph is
				// closed.
				if(this.currLineContent == null){
					fitLineContent(character);					
					fitParagraph();
				}else{
					fitLineContent(this.currLineContent);
					fitLineContent(character);
				
					//add to paragraph
					this.currLineContent = null;					
					fitParagraph();
				}
				this.currLineContent = null;
			}
		}
		
		/**
		 * Places each character of the pending Word left to right from the word's position,
		 * advancing x by each character's width; other content is left alone.
		 */
		private void positionWordCharacters()
		{
			if(this.currLineContent instanceof Word)
			{
				Word word = (Word) this.currLineContent;
				float x = word.getPosition().getX();
				float y = word.getPosition().getY();
				for (int i = 0; i < word.getCharacters().size(); i++)
				{
					com.quanelix.office.officex.layout.Character character = (com.quanelix.office.officex.layout.Character) word.getCharacters().get(i);
					character.setPosition(new Point(x,y));
					x += character.getWidth();
				}
			}
		}
		
		private void addTextBody(XlsxTxBody xlsxTxBody) 
		{		
			com.quanelix.office.officex.layout.Character currChar = null;
			char currChar_value;
			
			// Used only when a paragraph with no runs comes before any run has set a font;
			// otherwise each run sets its own.
			if(this.currFont == null)
			{
				this.currFont = FontHelper.getDefaultFont(this.getResolution());
			}
			
			for (XlsxDrPar par: xlsxTxBody.paragraphs)
			{
				this.currDrawingPar = par;
				
				this.currParagraph = createParagraph(par);
				
				for (XlsxDrRun run: par.runs)
				{
					this.currFont = FontHelper.getFontFromXlsxRun(run, this.getResolution());
					
					
					this.currFontColor = getRunColor(run);
					
					for (int j = 0; j < run.text.length(); j++)
					{					
						currChar_value = run.text.charAt(j);

						if (currChar_value == '\r' || currChar_value == '\n') {
							currChar = new NewLineCharacter(this.getCurrPosition(), this.getCurrFont(), getCurrFontColor(), FontHelper.getFontMetrics(getCurrFont().javaFont));
						} else if (currChar_value == ' ') {
							currChar = new SpaceCharacter(this.getCurrPosition(), this.getCurrFont(), getCurrFontColor(), FontHelper.getFontMetrics(getCurrFont().javaFont));
						} else if (currChar_value == '\t') {
							// Tabs are not rendered
							continue;
						} else {
							currChar = new TextCharacter(currChar_value,this.getCurrPosition(), this.getCurrFont(), getCurrFontColor(), FontHelper.getFontMetrics(getCurrFont().javaFont));
						}

						addChar(currChar);
					}					
				}
				// Every parsed paragraph ends with a newline, which flushes its last word and
				// closes it, so layout paragraphs follow the parsed ones plus any extra breaks
				// inside runs.
				currChar = new NewLineCharacter(this.getCurrPosition(), this.getCurrFont(), getCurrFontColor(), FontHelper.getFontMetrics(getCurrFont().javaFont));
				addChar(currChar);
			}									
		}
		
		private Paragraph createParagraph(XlsxDrPar par) 
		{
			Paragraph paragraph = new Paragraph();
			paragraph.setAlignment(par.alignment);
			paragraph.setrToL(par.rToL);
			paragraph.setPosition(this.currPosition.copy());
					
			return paragraph;
		}
		
		private Paragraph createDefaultParagraph() 
		{
			Paragraph paragraph = new Paragraph();
			paragraph.setAlignment(this.defaultAlignment);
			paragraph.setPosition(this.currPosition.copy());
					
			return paragraph;
		}
			
		/**
		 * Paragraphs opened after a newline copy the settings of the parsed paragraph currently
		 * being read, or use the default alignment when there is none.
		 */
		private void startNewParagraph() 
		{
			if(this.getCurrDrawingPar() != null)
			{
				currParagraph = createParagraph(this.getCurrDrawingPar());
			}else{
				currParagraph = createDefaultParagraph();
			}			
		}  	    
}
