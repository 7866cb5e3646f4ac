/*
 * Lays out and draws the left, center and right parts of one page's header or footer, together
 * with any pictures tied to them. The constructor puts in empty placeholder boxes. setup picks
 * this page's raw header/footer string from the parsed settings. render parses that string, sets
 * the y position, replaces the three boxes with laid-out ones and adds matching pictures to the
 * page's background graphics. render reads the string chosen by setup, so it comes after it, and
 * draw paints whichever boxes are current.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.parse.XlsxXmlHeaderFooter;

/**
 * This class keeps track of all the information required to render a header or a footer.
 */
public class XlsxHeaderFooter
{
   /**
    * Values for type; type chooses the margin used for yPos, the picture row and the H or F letter
    * of picture ids.
    */
   public static final int DEFINES_HEADER = 1;
   public static final int DEFINES_FOOTER = 2;
   private XlsxTextBox rightBox;
   private XlsxTextBox leftBox;
   private XlsxTextBox centerBox;
   private XlsxRenderHFString hfString;
   private String text;
   /**
    * True on the second, fourth, and so on page of the sheet, counted from startingPage.
    */
   private boolean evenPage;
   private int pageNumber;
   protected XlsxWorksheet parentSheet;
   protected XlsxPage parentPage;
   /**
    * Top edge of all three text boxes, written by calculateYPosition and read by the create*Box
    * methods.
    */
   protected float yPos;
   private int type;
   private int dpi;
   /**
    * Public and non-final, so it is one height shared by every box of every instance.
    */
   public static float TEXTBOX_HEIGHT = 100000;
   
   //CALCULATED COORDINATES
   public void calculateYPosition()
   {
      if (type == DEFINES_HEADER)
      {
         // Header boxes start at the header margin measured from the page top.
         this.yPos = getXlsxPage().headerMargin;
      }
      else if (type == DEFINES_FOOTER)
      {
         // A footer's y position is the footer line, measured from the top.
         this.yPos = getXlsxPage().getHeight() - getXlsxPage().footerMargin;
      }

   }
   
   public int getType()
   {
      return type;
   }
   
   /**
    * Returns the string chosen by selectHfText, which is null until one is chosen.
    */
   public String getHfString()
   {
      return text;
   }
   
   public XlsxHeaderFooter(XlsxPage parentPage, XlsxWorksheet parentSheet, int type, int pageNumber, int dpi) throws InterruptedException
   {
      this.parentPage = parentPage;
      this.parentSheet = parentSheet;
      this.dpi = dpi;
      this.type = type;
      this.pageNumber = pageNumber;
      // Placeholders let draw run before render has built real boxes.
      createTextBoxes();
   }
   
   public void draw(OfficePageRenderInfo renderInfo) throws InterruptedException
   {
      this.rightBox.draw(renderInfo);
      this.leftBox.draw(renderInfo);
      this.centerBox.draw(renderInfo);
   }

   public void setup(XlsxXmlHeaderFooter headerfooter)
   {
      selectHfText(headerfooter);
   }
   
   
   /**
    * Parses the selected header/footer text, builds the three text boxes
    * and adds any referenced pictures to the page.
    */
   public void render(XlsxPage parentPage) throws InterruptedException
   {
      // Page number is relative to the sheet start; for example pageNumber 5 with startingPage 3
      // gives 2.
      hfString = new XlsxRenderHFString(text, dpi,pageNumber - parentSheet.startingPage, parentSheet.pageCount);
      // Must run before the boxes are built, because each box copies yPos into its location.
      calculateYPosition();
      this.createRightBox();
      this.createCenterBox();
      this.createLeftBox();
      addGraphics(parentPage);
   }
   
   private void createCenterBox() throws InterruptedException
   {
      // Each box gets a third of the space between the margins; with width 800 and margins 50,
      // that is 700 / 3 ≈ 233.3, so the left box sits at 50, the center at 283.3 and the right at
      // 516.7.
      float boxWidth = (getXlsxPage().getWidth()) - getXlsxPage().margin.getRight() - getXlsxPage().margin.getLeft();
      boxWidth /= 3;
      // The x position is one box width past the left margin, so the box follows the left box.
      float xPos = getXlsxPage().margin.getLeft() + boxWidth;
      Point location = new Point(xPos, this.yPos);
      XlsxTextBox newBox = new XlsxTextBox(dpi, boxWidth, TEXTBOX_HEIGHT,hfString.centerTexts, hfString.centerColors, hfString.centerFonts, "center");
      newBox.move(location);
      this.centerBox = newBox;
   }
   
   private void createRightBox() throws InterruptedException
   {
      float boxWidth = (getXlsxPage().getWidth()) - getXlsxPage().margin.getRight() - getXlsxPage().margin.getLeft();
      boxWidth /= 3;
      float xPos = getXlsxPage().getWidth() - getXlsxPage().margin.getRight() - boxWidth;
      Point location = new Point(xPos, this.yPos);
      XlsxTextBox newBox = new XlsxTextBox(dpi, boxWidth, TEXTBOX_HEIGHT, hfString.rightTexts, hfString.rightColors,hfString.rightFonts, "right");
      newBox.move(location);
      this.rightBox = newBox;
   }
   
   private void createLeftBox() throws InterruptedException
   {
      float boxWidth = (getXlsxPage().getWidth()) - getXlsxPage().margin.getRight() - getXlsxPage().margin.getLeft();
      boxWidth /= 3;
      float xPos = getXlsxPage().margin.getLeft();
      Point location = new Point(xPos, this.yPos);
      XlsxTextBox newBox = new XlsxTextBox(dpi, boxWidth, TEXTBOX_HEIGHT, hfString.leftTexts, hfString.leftColors, hfString.leftFonts, "left");
      newBox.move(location);
      this.leftBox = newBox;
   }

   protected XlsxPage getXlsxPage()
   {
      return this.parentPage;
   }
   
   private void addGraphics(XlsxPage page) throws InterruptedException
   {
      // A picture is looked up only for sections whose text held a &G code.
      if (hfString.hasCenter)
         addGraphic("center",page);
      if (hfString.hasRight)
         addGraphic("right",page);
      if (hfString.hasLeft)
         addGraphic("left",page);
   }
   
   /**
    * Adds the graphic to the page
    */
   private void addGraphic(String alignment, XlsxPage page) throws InterruptedException
   {
      Graphics graphic = this.findGraphic(alignment, page);
      if (graphic == null)
         return;
      // Uses the same point findGraphic already moved the picture to, since the inputs are
      // unchanged.
      graphic.setPosition(this.computeGraphicPosition(graphic, alignment));
      // The picture goes to the page held by this object; the page argument is used only to load
      // the picture.
      this.getXlsxPage().backgroundGraphics.add(graphic);
   }
   
   
   private Graphics findGraphic(String alignment, XlsxPage page) throws InterruptedException
   {
      Graphics retVal = null;
      String keyWord = this.getAlignmentCode(alignment);
      
      // The first shape whose id equals the code wins; if none matches, null is returned and
      // nothing is added.
      for (ShapeProperties props :  parentSheet.vmlDrawing.drawingList)
      {
         if (props.id.equals(keyWord))
         {
            retVal = parentSheet.getPictureFromShapeProperties(props, page);
            break;
         }
      }
      if (retVal != null)
         retVal.move(this.computeGraphicPosition(retVal, alignment));
      return retVal;
   }
   
   /**
    * alignment must be: right, left or center
    */
   private Point computeGraphicPosition(Graphics graphic, String alignment)
   {
      float width = graphic.getWidth();
      float height = graphic.getHeight();
      float xPos = 0;
      float yPos = 0;
      if (alignment.equals("center"))
      {
         // Centered on the full page width, not between margins; width 800 and picture width 100
         // give 350.
         xPos = this.getXlsxPage().getWidth() / 2;  //Move to the center
         xPos = xPos - (width / 2);//Take away the center of the image 
      }
      else if (alignment.equals("right"))
      {
         // The right edge lines up with the right margin; 800 - 50 - 100 gives 650.
         xPos = this.getXlsxPage().getWidth() - this.getXlsxPage().margin.getRight();
         xPos = xPos - width; //take away space
      }
      else if (alignment.equals("left"))
      {
         // Left pictures start at the page edge, ignoring the left margin.
         xPos = 0;
      }
      
      // Header pictures sit at the very top of the page.
      if(type == DEFINES_HEADER)
         yPos = 0;
      else if (type == DEFINES_FOOTER)
      {
         // With height 1100, footerMargin 40 and picture height 60, the picture's top is at 1000.
         yPos = getXlsxPage().getHeight() - getXlsxPage().footerMargin;
         // Footer pictures end at the footer line, so their height is subtracted.
         yPos = yPos - height;
      }
      return new Point(xPos, yPos);
      
   }
   
   private void selectHfText(XlsxXmlHeaderFooter headerFooter)
   {
      // For example pageNumber 4 with startingPage 3 gives 1 % 2 == 1, so it is even.
      this.evenPage = (pageNumber - parentSheet.startingPage) % 2 == 1;
      // In every branch, when all the candidate strings are null, text keeps its earlier value.
      if(headerFooter != null && this.type == DEFINES_FOOTER)
      {
         // differentFirst is checked before differentOddEven and applies only to the sheet's
         // first page.
         if(headerFooter.differentFirst && pageNumber == parentSheet.startingPage)
         {
            // The first page prefers the first-page string, then odd, then even.
            if (headerFooter.firstFooter!= null)
               text = headerFooter.firstFooter;
            else if (headerFooter.oddFooter != null)
               text = headerFooter.oddFooter;
            else if (headerFooter.evenFooter != null)
               text = headerFooter.evenFooter;
         }
         else if (headerFooter.differentOddEven && this.evenPage)
         {
            // Even pages prefer the even string and fall back to odd.
            if (headerFooter.evenFooter!= null)
               text = headerFooter.evenFooter;
            else if (headerFooter.oddFooter != null)
               text = headerFooter.oddFooter;
         }
         else if (headerFooter.differentOddEven && !this.evenPage)
         {
            if (headerFooter.oddFooter!= null)
               text = headerFooter.oddFooter;
            else if (headerFooter.evenFooter != null)
               text = headerFooter.evenFooter;
         }
         else
         {
            // Without special first or odd/even settings, the odd string is the default and even
            // is the fallback.
            if (headerFooter.oddFooter!= null)
               text = headerFooter.oddFooter;
            else if (headerFooter.evenFooter != null)
               text = headerFooter.evenFooter;
         }
      }
      // Same selection as for footers, using the header strings.
      if(headerFooter != null && this.type == DEFINES_HEADER)
      {
         if(headerFooter.differentFirst && pageNumber == parentSheet.startingPage)
         {
            if (headerFooter.firstHeader!= null)
               text = headerFooter.firstHeader;
            else if (headerFooter.oddHeader != null)
               text = headerFooter.oddHeader;
            else if (headerFooter.evenHeader != null)
               text = headerFooter.evenHeader;
         }
         else if (headerFooter.differentOddEven && this.evenPage)
         {
            if (headerFooter.evenHeader!= null)
               text = headerFooter.evenHeader;
            else if (headerFooter.oddHeader != null)
               text = headerFooter.oddHeader;
         }
         else if (headerFooter.differentOddEven && !this.evenPage)
         {
            if (headerFooter.oddHeader!= null)
               text = headerFooter.oddHeader;
            else if (headerFooter.evenHeader != null)
               text = headerFooter.evenHeader;
         }
         else
         {
            if (headerFooter.oddHeader!= null)
               text = headerFooter.oddHeader;
            else if (headerFooter.evenHeader != null)
               text = headerFooter.evenHeader;
         }
      }
   }
   
   /**
    * Builds the two character shape id (e.g. CH, LF) used for
    * header/footer pictures in the VML drawing.
    */
   private String getAlignmentCode(String alignment)
   {
      // For example right plus footer gives "RF"; any type other than header adds F, and an
      // unknown alignment yields just the letter H or F.
      String retVal = "";
      if (alignment.equals("center"))
         retVal += "C";
      else if (alignment.equals("right"))
         retVal += "R";
      else if (alignment.equals("left"))
         retVal += "L"; 
      
      if (type == DEFINES_HEADER)
         retVal += "H";
      else
         retVal += "F";
      
      return retVal;
   }
   
   private void createTextBoxes() throws InterruptedException
   {
      // Empty boxes, replaced later by render.
      this.rightBox = new XlsxTextBox();
      this.leftBox = new XlsxTextBox();
      this.centerBox = new XlsxTextBox();
   }
   

   
   
}
