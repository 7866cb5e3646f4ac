package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.layout.OfficeFont;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Handles parsing of the header/footer string and rendering
 * the text found within.
 */
public class XlsxRenderHFString
{
   ArrayList<String> centerTexts = new ArrayList<String>();
   ArrayList<OfficeFont> centerFonts = new ArrayList<OfficeFont>();
   ArrayList<Color> centerColors = new ArrayList<Color>();
   ArrayList<String> rightTexts = new ArrayList<String>();
   ArrayList<OfficeFont> rightFonts = new ArrayList<OfficeFont>();
   ArrayList<Color> rightColors = new ArrayList<Color>();
   ArrayList<String> leftTexts = new ArrayList<String>();
   ArrayList<OfficeFont> leftFonts = new ArrayList<OfficeFont>();
   ArrayList<Color> leftColors = new ArrayList<Color>();
   String colorHex;
   String fontSize;
   String fontName;
   String fontStyle;
   String currentText;
   char alignment;
   boolean hasRight = false;
   boolean hasLeft = false;
   boolean hasCenter = false;
   private int pageNumber;
   private int pageCount;
   /**
    * Dots per inch; font sizes in points are multiplied by scale/72.
    */
   float scale;
   
   /**
    * use this method
    * for dynamic text that handle the
    * display of page numbers
    */
   private void setPageNumber(int pageNumber)
   {
      this.pageNumber = pageNumber;
   }
   
   /**
    * This method can be used to set the page
    * count (total number of pages)
    * for dynamic text
    */
   private void setPageCount(int pageCount)
   {
      this.pageCount = pageCount;
   }
   
   /**
    * This method can be used to set the scale
    * (dpi) of this string
    */
   private void setScale(int scale)
   {
      this.scale = (float) scale;
   }
   
   
   /**
    * Constructs and renders the text
    */
   public XlsxRenderHFString(String text, int dpi, int pageNumberArg, int pageCountArg)
   {
      setPageNumber(pageNumberArg);
      setPageCount(pageCountArg);
      setScale(dpi);
      // Must run before parsing because the font fields start as null and are appended to.
      this.resetFields();
      parseText(text);
   }
   
   /**
    * Resets all of the fields that track the FONT
    * of the string. This should be used when 
    * generating a new font.
    */
   private void resetFields()
   {
      colorHex = "";
      fontSize = "";
      fontName = "";
      fontStyle = "";
      currentText = "";
   }
   
   
   /**
    * Used to add a new segment of the header/footer text 
    * to the appropriate location.
    * This makes a new font, and new color being from the current font
    * settings or defaults.
    */
   private void addSegment()
   {
      // Any color string that is not exactly six characters falls back to black.
      Color newColor;
      //Correctly load Color
      if (colorHex.equals("") || colorHex.length() != 6)
      {
         newColor = new Color(0,0,0);
      }
      else
      {
         newColor = new Color('#' + colorHex);
      }
      
      OfficeFont newFont = this.createFont();
      String newString = this.currentText;
      
      // Before any &L, &C or &R code, alignment is '\0' and the segment is dropped.
      if (alignment == 'L')
      {
         this.leftTexts.add(newString);
         this.leftFonts.add(newFont);
         this.leftColors.add(newColor);
      }
      else if (alignment == 'C')
      {
         this.centerTexts.add(newString);
         this.centerFonts.add(newFont);
         this.centerColors.add(newColor);
      }
      else if (alignment == 'R')
      {
         this.rightTexts.add(newString);
         this.rightFonts.add(newFont);
         this.rightColors.add(newColor);
      }
   }
   
   @SuppressWarnings("unchecked")
   private OfficeFont createFont()
   {
      String newFontName = "Calibri";
      float newFontSize = 11;
      boolean newFontBold = false;
      String newFontUnderlineType = "none";
      int newFontItalics = 0;
      
      // This compares references; it works only because resetFields and the initial value use the
      // same "" literal. A number too big for a float gives Infinity, and other bad text throws
      // NumberFormatException.
      if (this.fontSize != "")
      {
         newFontSize = Float.parseFloat(this.fontSize);
      }
      
      if (!this.fontName.equals("") && !this.fontName.equals("-"))
      {
         newFontName = this.fontName;
      }
      
      // Only the exact style "Bold" counts; styles like "Bold Italic" render normal.
      if (this.fontStyle.equals("Bold"))
      {
         newFontBold = true;
      }
      
      // The size in points is kept for OfficeFont, and the Java font gets the pixel size, e.g.
      // 11pt at 144 dpi becomes 22.
      float fontReturnSize = newFontSize;
      newFontSize = (newFontSize * scale) / 72;
      
      //JAVA FONT CONSTRUCTION
      Font newFont = new Font(null);
      Hashtable attributes = new Hashtable();
      attributes.put(TextAttribute.SIZE, newFontSize);
      // newFontItalics is always 0 here, so every font is upright.
      if (newFontItalics == 0)
      {
         attributes.put(TextAttribute.POSTURE,TextAttribute.POSTURE_REGULAR);
      }
      else if (newFontItalics == 1)
      {
         //ITALICS
         attributes.put(TextAttribute.POSTURE,TextAttribute.POSTURE_OBLIQUE);
      }
      if (newFontBold)
      {
         attributes.put(TextAttribute.WEIGHT,TextAttribute.WEIGHT_BOLD);
      }
      else
      {
         attributes.put(TextAttribute.WEIGHT,TextAttribute.WEIGHT_LIGHT);
      }
      attributes.put(TextAttribute.FAMILY, newFontName);
      
      //javaFont
      newFont = new Font(attributes);
      
      
      
      OfficeFont newOfficeFont = new OfficeFont(newFont, newFontName, newFontUnderlineType, fontReturnSize, newFontBold, false);
      return newOfficeFont;  
   }
   
   private enum ParseState
   {
      NONE, WRITING_TEXT, PURGATORY,PLACEMENT, AMBIGUOUS, GETTING_FONT_NAME, GETTING_FONT_SIZE, GETTING_FONT_COLOR, GETTING_FONT_TYPE 
   }
   
   
   /**
    * Parses the text string.
    * Parsing is done one character at a time. The state of 
    * the parsing is remembered. The logic used tends to overlap 
    * between the different states
    */
   private void parseText(String text)
   {
      int length = text.length();
      ParseState currentState = ParseState.NONE;
      
      for(int charIndex = 0;charIndex < length;charIndex++)
      {
         char currentChar = text.charAt(charIndex);
         if (currentChar == '&')
         {
            // A new code closes the current text run so each run keeps its own font and color.
            if (currentState == ParseState.WRITING_TEXT)
            {
               this.addSegment();
               this.resetFields();
            }
            //An ampersand starts a formatting code; the next character decides which one.
            currentState = ParseState.AMBIGUOUS;
            continue;
         }
         switch (currentState)
         {
            case WRITING_TEXT:
               currentText += currentChar;
               break;
            // After a code, the next plain character starts a new text run.
            case PURGATORY:
               currentState = ParseState.WRITING_TEXT;
               currentText += currentChar;
               break;
               
            case AMBIGUOUS: 
               // A digit right after & starts a font size, e.g. "&14Total".
               if (Character.isDigit(currentChar))
               {
                  currentState = ParseState.GETTING_FONT_SIZE;
                  fontSize += currentChar;
                  continue;
               }
               switch (currentChar)
               {
                  case 'L':
                     alignment = 'L';
                     currentState = ParseState.PURGATORY;
                     break;
                  case 'R':
                     alignment = 'R';
                     currentState = ParseState.PURGATORY;
                     break;
                  case 'C':
                     alignment = 'C';
                     currentState = ParseState.PURGATORY;
                     break;
                  // &G marks a picture in the current section; it adds no text.
                  case 'G':
                     if (alignment == 'C')
                        hasCenter = true;
                     else if (alignment == 'L')
                        hasLeft = true;
                     else if (alignment == 'R')
                        hasRight = true;
                     currentState = ParseState.PURGATORY;
                     break;
                  case '"':
                     currentState = ParseState.GETTING_FONT_NAME;
                     break;
                  // Page fields become their own segment and clear the font settings, so later
                  // text goes back to defaults.
                  case 'N':
                     currentText = pageCount + "";
                     this.addSegment();
                     this.resetFields();
                     currentState = ParseState.PURGATORY;
                     break;
                  case 'P':
                     currentText = pageNumber + "";
                     this.addSegment();
                     this.resetFields();
                     currentState = ParseState.PURGATORY;
                     break;
                  case 'K':
                     currentState = ParseState.GETTING_FONT_COLOR;
                     break;
                  default:
                     currentState = ParseState.PURGATORY;
                     break;
               }
               // Any other code letter is skipped, and the characters after it are kept as
               // text.
               break;
            case GETTING_FONT_SIZE: 
               if (Character.isDigit(currentChar))
               {
                  fontSize += currentChar;
                  continue;
               }
               // The first non-digit after a size becomes text, but the size stays in the run.
               currentState = ParseState.WRITING_TEXT;
               currentText += currentChar;
               break;
            case GETTING_FONT_TYPE: 
               if (currentChar == '"')
               {
                  currentState = ParseState.PURGATORY;
                  continue;
               }
               fontStyle += currentChar;
               break;
            case GETTING_FONT_NAME: 
               if (currentChar == ',')
               {
                  currentState = ParseState.GETTING_FONT_TYPE;
                  continue;
               }
               if (currentChar == '"')//closing quote ends the font name
               {
                  currentState = ParseState.PURGATORY;
                  continue;
               }
               fontName += currentChar; //FONT WITHOUT A STYLE IDENTITY
               break;
            // Exactly six characters are read, e.g. "&KFF0000" gives red.
            case GETTING_FONT_COLOR:
               colorHex += currentChar;
               if (colorHex.length() == 6)
                  currentState = ParseState.PURGATORY;
               break;
            // Text before the first & is ignored.
            case NONE:
               break;
            // Nothing sets PLACEMENT, so this case cannot run.
            case PLACEMENT:
               alignment = currentChar;
               currentState = ParseState.PURGATORY;
               break;
         }
      }
      // Flushes the last run; empty trailing text still adds a segment when an alignment is set.
      this.addSegment();
      this.resetFields();
   }
}
