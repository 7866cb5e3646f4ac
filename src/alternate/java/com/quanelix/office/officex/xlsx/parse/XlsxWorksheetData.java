/*
 * Holds one worksheet's parsed content behind the XlsxSheetData interface. It is built from a list
 * of nodes by branching on each node's name, with drawDpi used for every size conversion. Rows are
 * stored in a map keyed by zero-based row number. sheetFormatPr, sheetPr and sheetData are matched
 * by name suffix, so prefixed forms are accepted. The sheet's name, visibility state and print
 * area are not read from the nodes; they are supplied through setters. Controls come both from a
 * plain controls element and from controls wrapped in two levels of mc:AlternateContent and
 * mc:Choice, which addControls unwraps.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxWorksheetData implements XlsxSheetData
{
   /**
    * Visibility state, supplied through setState rather than parsed here, and returned by
    * getState.
    */
   public String state;
   
   /**
    * Sheet name, supplied through setName and returned by getName.
    */
   public String sheetName;
   public XlsxRange dimension;

   // sheet format
   public int prBaseColWidth;
   public boolean prCustomHeight;
   /**
    * The defaultColWidth attribute as a character count, before any conversion.
    */
   public float defaultColCharacters;
   /**
    * Default column width in pixels: the character count times 5.6939, read as points and
    * converted at drawDpi. It is null when the attribute is absent.
    */
   public Float prDefaultColWidth;
   /**
    * The defaultRowHeight text read as points and converted to pixels; null when absent.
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
   private ArrayList<XlsxCol> cols;
   /**
    * Starts as an empty map in descending key order. When a sheetData node is parsed, setRows
    * swaps in a new map in ascending order, so parsed rows iterate from the lowest row number
    * upward.
    */
   public Map<Integer, XlsxRow> rows = new TreeMap<Integer, XlsxRow>(Collections.reverseOrder());

   public ArrayList<XlsxRange> mergeCells = new ArrayList<XlsxRange>();

   public XlsxMargins pageMargins;
   public XlsxPageSetup pageSetup;
   public XlsxXmlHeaderFooter headerFooter;

   public ArrayList<PageBreak> rowBreaks;
   public ArrayList<PageBreak> colBreaks;

   /**
    * Numeric part of the drawing element's r:id; 0 when there is none.
    */
   public int drawingId;
   public Hashtable<String, Integer> drawingHF;

   /**
    * Numeric part of the picture element's r:id; 0 when there is none.
    */
   public int picture;

   /**
    * Set by the caller through setPrintArea; null until then.
    */
   public XlsxDefinedLocation printArea;

   public ArrayList<OleObject> oleObjects;

   /**
    * Filled both by the plain controls branch and by addControls, in the order the elements are
    * met.
    */
   public ArrayList<XlsxControl> controls = new ArrayList<XlsxControl>();

   public ArrayList<Integer> tableParts;

   public ArrayList<XlsxTwoCellAnchor> drawings;

   public Integer defaultTheme;

   /**
    * Stays false unless sheetPr/pageSetUpPr gives a fitToPage attribute.
    */
   public boolean fitToPage = false;

   public ArrayList<XlsxConditionalFormatting> conditionalformats = new ArrayList<XlsxConditionalFormatting>();

   /**
    * Returns the state.
    *
    * @return The state.
    */
   @Override
   public String getState()
   {
      return state;
   }

   /**
    * Set the state.
    *
    * @param state
    *           The state to set.
    *
    */
   public void setState(String state)
   {
      this.state = state;
   }

   /**
    * Returns the rows.
    *
    * @return The rows.
    */
   public Map<Integer, XlsxRow> getRows()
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
   public void setRows(Map<Integer, XlsxRow> rows)
   {
      // Replaces the map, so getRows then exposes whatever key order the given map uses.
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

   public void setName(String name)
   {
      this.sheetName = name;
   }

   @Override
   public String getName()
   {
      return sheetName;
   }

   public void setPrintArea(XlsxDefinedLocation area)
   {
      this.printArea = area;
   }

   /**
    * Each node in the list is examined once and unknown names are ignored. Only the branches below
    * walk further into children or attributes.
    */
   public XlsxWorksheetData(NodeList nodes, int drawDpi)
   {

      for (int i = 0; i < nodes.getLength(); i++)
      {
         Node tempNode = nodes.item(i);
         if (tempNode.getNodeName().equals("dimension"))
         {
            dimension = new XlsxRange(tempNode);
         }
         else if (tempNode.getNodeName().endsWith("sheetFormatPr"))
         {
            // All attributes are scanned and unknown names are skipped. A numeric value that fails
            // to parse throws NumberFormatException.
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
                  // For example, 8.43 characters becomes about 48.0 pt, which unitsToPixF then
                  // converts to pixels at drawDpi.
                  prDefaultColWidth *= 5.6939f;
                  prDefaultColWidth = OfficeHelper.unitsToPixF(prDefaultColWidth + "pt", drawDpi);
               }
               else if (currNode.getNodeName().equals("defaultRowHeight"))
               {
                  defaultRowCharacters = (int)Float.parseFloat(currNode.getNodeValue());
                  defaultRowHeight = Float.parseFloat(currNode.getNodeValue());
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
         else if (tempNode.getNodeName().endsWith("sheetPr"))
         {
            // Only tabColor's theme attribute and pageSetUpPr's fitToPage attribute are read from
            // the children. Other children leave the fields unchanged.
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               if (currNode.getNodeName().equals("tabColor"))
               {
                  if (currNode.getAttributes().getNamedItem("theme") != null)
                  {
                     defaultTheme = Integer.parseInt(currNode.getAttributes().getNamedItem("theme").getNodeValue());
                  }
               }
               else if (currNode.getNodeName().equals("pageSetUpPr"))
               {
                  if (currNode.getAttributes().getNamedItem("fitToPage") != null)
                  {
                     fitToPage =
                        OfficeHelper.stringToBool(currNode.getAttributes().getNamedItem("fitToPage").getNodeValue());
                  }
               }
            }
         }
         else if (tempNode.getNodeName().equals("cols"))
         {
            // A new list is created per cols element, with every child node handed to XlsxCol.
            setCols(new ArrayList<XlsxCol>());
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               getCols().add(new XlsxCol(currNode, drawDpi));
            }
         }
         else if (tempNode.getNodeName().endsWith("sheetData"))
         {
            // An ascending map replaces whatever rows held, including the descending initial map.
            setRows(new TreeMap<Integer, XlsxRow>());
            int numRows = tempNode.getChildNodes().getLength();
            for (int j = 0; j < numRows; j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               
               // j, the child's position within sheetData, is passed to XlsxRow. The map key comes
               // from the row's own rowNumber instead.
               XlsxRow row = new XlsxRow(currNode, drawDpi, j);
               // Keys are rowNumber - 1, so row 5 is stored at key 4. If two rows share a
               // rowNumber, only the later one remains.
               getRows().put(row.rowNumber - 1, row);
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
         else if (tempNode.getNodeName().equals("pageMargins"))
         {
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
            // Each rowBreaks or colBreaks element starts a new list, with one PageBreak per child.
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
               // Every attribute is stored, so each one must hold an integer or parsing throws.
               drawingHF.put(currNode.getNodeName(), Integer.parseInt(currNode.getNodeValue()));
            }
         }
         else if (tempNode.getNodeName().equals("picture"))
         {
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
               // Takes the first attribute of each child and strips three leading characters, as
               // in the drawing branch.
               tableParts.add(Integer.parseInt(currNode.getAttributes().item(0).getNodeValue().substring(3)));
            }
         }
         else if (tempNode.getNodeName().equals("mc:AlternateContent"))
         {
            // Only the mc:Choice branch is followed: from there down through controls to nested
            // mc:AlternateContent nodes, which addControls opens. Other wrapped content is
            // ignored.
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               if (currNode.getNodeName().equals("mc:Choice"))
               {
                  for (int k = 0; k < currNode.getChildNodes().getLength(); k++)
                  {
                     Node currNode2 = currNode.getChildNodes().item(k);
                     if (currNode2.getNodeName().equals("controls"))
                     {
                        for (int l = 0; l < currNode2.getChildNodes().getLength(); l++)
                        {
                           Node currNode3 = currNode2.getChildNodes().item(l);
                           if (currNode3.getNodeName().equals("mc:AlternateContent"))
                           {
                              addControls(currNode3, drawDpi);
                           }
                        }

                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Given an inner mc:AlternateContent node, appends each control element sitting directly under
    * its mc:Choice children to controls. mc:Fallback and other children are passed over.
    */
   private void
      addControls
         (Node currNode,
          int drawDpi)
   {
      for (int i = 0; i < currNode.getChildNodes().getLength(); i++)
      {
         Node tempNode = currNode.getChildNodes().item(i);
         if (tempNode.getNodeName().equals("mc:Choice"))
         {
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node tempNode2 = tempNode.getChildNodes().item(j);
               if (tempNode2.getNodeName().equals("control"))
               {
                  controls.add(new XlsxControl(tempNode2, drawDpi));
               }
            }
         }
      }
   }
}
