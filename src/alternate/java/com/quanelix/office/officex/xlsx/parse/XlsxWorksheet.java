/*
 * Parses one worksheet element into public fields by walking its direct children once and
 * branching on each child's exact node name; unrecognised children are ignored. Sizes in
 * sheetFormatPr, cols, rows, margins and controls are converted to pixels with the drawDpi passed
 * in, so all nested constructors share one resolution. Rows are kept as a list in document order.
 * Controls are gathered both from a plain controls element and, through addControls, from controls
 * nested inside markup-compatibility wrappers. Any field whose element is absent keeps its Java
 * default or initializer.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class XlsxWorksheet
{
   /**
    * Set from the dimension element; stays null when the sheet has none.
    */
   public XlsxRange dimension;

   // sheet format
   public int prBaseColWidth;
   public boolean prCustomHeight;
   public float defaultColCharacters;
   /**
    * Default column width in pixels, derived from defaultColWidth; null when that attribute is
    * absent.
    */
   public Float prDefaultColWidth;
   /**
    * Default row height in pixels: the defaultRowHeight text is read as points and converted at
    * drawDpi. It is null when the attribute is absent.
    */
   public Float defaultRowHeight;
   /**
    * The defaultRowHeight value truncated toward zero, so "15.75" gives 15.
    */
   public int defaultRowCharacters;
   public int prOutlineLevelCol;
   public int prOutlineLevelRow;
   public boolean prThickBottom;
   public boolean prThickTop;
   public boolean prZeroHeight;
   /**
    * Only set when a cols element is present; until then getCols returns null.
    */
   private ArrayList<XlsxCol> cols;
   /**
    * Filled from sheetData in child order; null if the sheet has no sheetData.
    */
   private ArrayList<XlsxRow> rows;

   /**
    * Empty rather than null when there is no mergeCells element; holds one XlsxRange per child
    * otherwise.
    */
   public ArrayList<XlsxRange> mergeCells = new ArrayList<XlsxRange>();

   public XlsxMargins pageMargins;
   public XlsxPageSetup pageSetup;
   public XlsxXmlHeaderFooter headerFooter;

   public ArrayList<PageBreak> rowBreaks;
   public ArrayList<PageBreak> colBreaks;

   /**
    * Numeric part of the drawing element's r:id; 0 when the sheet has no drawing element.
    */
   public int drawingId;
   /**
    * Maps each drawingHF attribute name to its integer value; null when there is no drawingHF
    * element.
    */
   public Hashtable<String, Integer> drawingHF;

   /**
    * Numeric part of the picture element's r:id; 0 when absent.
    */
   public int picture;

   public ArrayList<OleObject> oleObjects;

   /**
    * Shared by the plain controls branch and addControls, so entries appear in the order their
    * elements are met.
    */
   public ArrayList<XlsxControl> controls = new ArrayList<XlsxControl>();

   /**
    * One number per tablePart child, taken from its first attribute; null when there is no
    * tableParts element.
    */
   public ArrayList<Integer> tableParts;

   public ArrayList<XlsxXdr> drawings;

   /**
    * Theme index from sheetPr/tabColor; null when no theme attribute is given.
    */
   public Integer defaultTheme;

   /**
    * Stays false unless pageSetUpPr under sheetPr carries a fitToPage attribute.
    */
   public boolean fitToPage;

   /**
    * One entry per conditionalFormatting element, in document order.
    */
   public ArrayList<XlsxConditionalFormatting> conditionalformats = new ArrayList<XlsxConditionalFormatting>();

   /**
    * Returns the rows.
    *
    * @return The rows.
    */
   public ArrayList<XlsxRow> getRows()
   {
      return rows;
   }

   /**
    * Set the rows.
    *
    * @param rows
    *           The rows to set.
    *
    */
   public void setRows(ArrayList<XlsxRow> rows)
   {
      // Replaces the list reference. The constructor calls this before adding rows, so the
      // constructor fills whatever list is current at that point.
      this.rows = rows;
   }

   /**
    * Returns the cols.
    *
    * @return The cols.
    */
   public ArrayList<XlsxCol> getCols()
   {
      return cols;
   }

   /**
    * Set the cols.
    *
    * @param cols
    *           The cols to set.
    *
    */
   public void setCols(ArrayList<XlsxCol> cols)
   {
      this.cols = cols;
   }

   /**
    * Only the direct children of sharedNode are examined here. drawDpi is the resolution handed to
    * every size conversion and nested constructor that takes one.
    */
   public XlsxWorksheet(Node sharedNode, int drawDpi)
   {
      for (int i = 0; i < sharedNode.getChildNodes().getLength(); i++)
      {
         Node tempNode = sharedNode.getChildNodes().item(i);
         if (tempNode.getNodeName().equals("dimension"))
         {
            dimension = new XlsxRange(tempNode);
         }
         else if (tempNode.getNodeName().equals("sheetFormatPr"))
         {
            // Every attribute of sheetFormatPr is compared with the known names and unknown ones
            // are skipped. A numeric attribute that does not parse throws NumberFormatException.
            for (int j = 0; j < tempNode.getAttributes().getLength(); j++)
            {
               Node currNode = tempNode.getAttributes().item(j);
               if (currNode.getNodeName().equals("baseColWidth"))
               {
                  prBaseColWidth = Integer.parseInt(currNode.getNodeValue());
               }
               else if (currNode.getNodeName().equals("customHeight"))
               {
                  prCustomHeight = OfficeHelper.stringToBool(currNode.getNodeValue());
               }
               else if (currNode.getNodeName().equals("defaultColWidth"))
               {
                  defaultColCharacters = Float.parseFloat(currNode.getNodeValue());
                  prDefaultColWidth = Float.parseFloat(currNode.getNodeValue());
                  // The character count is scaled by 5.6939 and the product is treated as points.
                  // For example, 8.43 becomes about 48.0, which unitsToPixF then turns into pixels
                  // at drawDpi.
                  prDefaultColWidth *= 5.6939f;
                  prDefaultColWidth = OfficeHelper.unitsToPixF(prDefaultColWidth + "pt", drawDpi);
               }
               else if (currNode.getNodeName().equals("defaultRowHeight"))
               {
                  defaultRowCharacters = (int) Float.parseFloat(currNode.getNodeValue());
                  defaultRowHeight = Float.parseFloat(currNode.getNodeValue());
                  // The stored value is the attribute text itself, suffixed with pt and converted
                  // by unitsToPixF.
                  defaultRowHeight = OfficeHelper.unitsToPixF(currNode.getNodeValue() + "pt", drawDpi);
               }
               else if (currNode.getNodeName().equals("outlineLevelCol"))
               {
                  prOutlineLevelCol = Integer.parseInt(currNode.getNodeValue());
               }
               else if (currNode.getNodeName().equals("outlineLevelRow"))
               {
                  prOutlineLevelRow = Integer.parseInt(currNode.getNodeValue());
               }
               else if (currNode.getNodeName().equals("thickBottom"))
               {
                  prThickBottom = OfficeHelper.stringToBool(currNode.getNodeValue());
               }
               else if (currNode.getNodeName().equals("thickTop"))
               {
                  prThickTop = OfficeHelper.stringToBool(currNode.getNodeValue());
               }
               else if (currNode.getNodeName().equals("zeroHeight"))
               {
                  prZeroHeight = OfficeHelper.stringToBool(currNode.getNodeValue());
               }
            }
         }
         else if (tempNode.getNodeName().equals("sheetPr"))
         {
            // Only tabColor and pageSetUpPr children are read. A tabColor without a theme
            // attribute leaves defaultTheme null.
            for(int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               if(currNode.getNodeName().equals("tabColor"))
               {
                  if (currNode.getAttributes().getNamedItem("theme") != null)
                  {
                     defaultTheme = Integer.parseInt(currNode.getAttributes().getNamedItem("theme").getNodeValue());
                  }
               }
               else if(currNode.getNodeName().equals("pageSetUpPr"))
               {
                  if(currNode.getAttributes().getNamedItem("fitToPage") != null)
                  {
                     fitToPage =
                        OfficeHelper.stringToBool(currNode.getAttributes().getNamedItem("fitToPage").getNodeValue());
                  }
               }
            }
         }
         else if (tempNode.getNodeName().equals("cols"))
         {
            // Each cols element creates a fresh list, so a second cols element would replace the
            // first. Every child node is handed to XlsxCol.
            setCols(new ArrayList<XlsxCol>());
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               getCols().add(new XlsxCol(currNode, drawDpi));
            }
         }
         else if (tempNode.getNodeName().equals("sheetData"))
         {
            setRows(new ArrayList<XlsxRow>());
            // The child count is read once. j, the child's position within sheetData, is passed to
            // XlsxRow along with drawDpi.
            int numRows = tempNode.getChildNodes().getLength();
            for (int j = 0; j < numRows; j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               getRows().add(new XlsxRow(currNode, drawDpi, j));
            }
         }
         else if (tempNode.getNodeName().equals("mergeCells"))
         {
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               mergeCells.add(new XlsxRange(currNode));
            }
         }
         else if (tempNode.getNodeName().equals("conditionalFormatting"))
         {
            conditionalformats.add(new XlsxConditionalFormatting(tempNode));
         }
         else if (tempNode.getNodeName().equals("ext"))
         {
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
            }
         }
         else if (tempNode.getNodeName().equals("pageMargins"))
         {
            // Margins are built with drawDpi, while pageSetup and headerFooter are built from the
            // node alone.
            pageMargins = new XlsxMargins(tempNode, drawDpi);
         }
         else if (tempNode.getNodeName().equals("pageSetup"))
         {
            pageSetup = new XlsxPageSetup(tempNode);
         }
         else if (tempNode.getNodeName().equals("headerFooter"))
         {
            headerFooter = new XlsxXmlHeaderFooter(tempNode);
         }
         else if (tempNode.getNodeName().equals("rowBreaks"))
         {
            // Each rowBreaks or colBreaks element starts a new list, with one PageBreak per child
            // node.
            rowBreaks = new ArrayList<PageBreak>();
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               rowBreaks.add(new PageBreak(currNode));
            }
         }
         else if (tempNode.getNodeName().equals("colBreaks"))
         {
            colBreaks = new ArrayList<PageBreak>();
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               colBreaks.add(new PageBreak(currNode));
            }
         }
         else if (tempNode.getNodeName().equals("drawing"))
         {
            // substring(3) drops the first three characters of r:id, so "rId2" yields 2. The
            // attribute must be present and the remainder must parse as an integer.
            drawingId = Integer.parseInt(tempNode.getAttributes().getNamedItem("r:id").getNodeValue().substring(3));
         }
         else if (tempNode.getNodeName().equals("drawingHF"))
         {
            drawingHF = new Hashtable<String, Integer>();
            for (int j = 0; j < tempNode.getAttributes().getLength(); j++)
            {
               Node currNode = tempNode.getAttributes().item(j);
               // Every attribute becomes an entry, so each drawingHF attribute value must parse as
               // an integer or NumberFormatException is thrown.
               drawingHF.put(currNode.getNodeName(), Integer.parseInt(currNode.getNodeValue()));
            }
         }
         else if (tempNode.getNodeName().equals("picture"))
         {
            // Uses the same r:id handling as the drawing branch.
            picture = Integer.parseInt(tempNode.getAttributes().getNamedItem("r:id").getNodeValue().substring(3));
         }
         else if (tempNode.getNodeName().equals("oleObjects"))
         {
            oleObjects = new ArrayList<OleObject>();
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               oleObjects.add(new OleObject(currNode));
            }
         }
         else if (tempNode.getNodeName().equals("controls"))
         {
            // Controls listed directly under controls are appended in order. Each child node is
            // passed to XlsxControl.
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               controls.add(new XlsxControl(currNode, drawDpi));
            }
         }
         else if (tempNode.getNodeName().equals("tableParts"))
         {
            tableParts = new ArrayList<Integer>();
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               // Takes the first attribute of each child and drops its first three characters
               // before parsing, as in the drawing branch.
               tableParts.add(Integer.parseInt(currNode.getAttributes().item(0).getNodeValue().substring(3)));
            }
         }
         else if (tempNode.getNodeName().equals("mc:AlternateContent"))
         {
            // Wrapped controls are reached by this path: mc:AlternateContent, then a controls
            // child, then each child of controls. addControls searches that child's own
            // mc:AlternateContent children.
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               if (currNode.getNodeName().equals("controls"))
               {
                  for (int k = 0; k < currNode.getChildNodes().getLength(); k++)
                  {
                     Node currNode2 = currNode.getChildNodes().item(k);
                     for (int l = 0; l < currNode2.getChildNodes().getLength(); l++)
                     {
                        addControls(currNode2, drawDpi);
                     }

                  }
               }
            }
         }
      }
   }

   /**
    * Looks through one node's children for mc:AlternateContent. Every control element found
    * directly under an mc:Choice child is appended to controls, after any controls already
    * collected.
    */
   private void
      addControls
         (Node currNode,
          int drawDpi)
   {
      for (int i = 0; i < currNode.getChildNodes().getLength(); i++)
      {
         Node tempNode = currNode.getChildNodes().item(i);
         if (tempNode.getNodeName().equals("mc:AlternateContent"))
         {
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node tempNode2 = tempNode.getChildNodes().item(j);
               // Only the mc:Choice branch is read; mc:Fallback is skipped.
               if (tempNode2.getNodeName().equals("mc:Choice"))
               {
                  int k = 0;
                  while (k < tempNode2.getChildNodes().getLength())
                  {
                     Node finalNode = tempNode2.getChildNodes().item(k);
                     if (finalNode.getNodeName().equals("control"))
                     {
                        controls.add(new XlsxControl(finalNode, drawDpi));
                     }
                     k++;
                  }

               }
            }
         }
      }
   }
}
