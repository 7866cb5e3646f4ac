/*
 * Builds a workbook model from a list of DOM nodes by branching on each node's name. Sheet-list
 * nodes become XlsxWorksheetReference entries, workbookPr supplies the 1904 date flag and
 * showObjects, and definedNames children are appended as XlsxDefinedName entries. Fields whose
 * node is absent keep their defaults: null sheets, false, and "all".
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxWorkbook
{
   public ArrayList<XlsxWorksheetReference> sheets;
   public boolean prDate1904;
   public String showObjects = "all";

   public ArrayList<XlsxDefinedName> definedNames = new ArrayList<XlsxDefinedName>();

   public XlsxWorkbook(NodeList list)
   {
      for (int i = 0; i < list.getLength(); i++)
      {
         Node tempNode = list.item(i);
         // Matches any name containing "sheets". A later match replaces the list built by an
         // earlier one. Every child node, of any kind, becomes one reference.
         if (tempNode.getNodeName().contains("sheets"))
         {
            sheets = new ArrayList<XlsxWorksheetReference>();
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               sheets.add(new XlsxWorksheetReference(tempNode.getChildNodes().item(j)));
            }
         }
         else if (tempNode.getNodeName().equals("workbookPr"))
         {
            if (tempNode.getAttributes().getNamedItem("date1904") != null)
            {
               prDate1904 = OfficeHelper.stringToBool(tempNode.getAttributes().getNamedItem("date1904").getNodeValue());
            }
            if (tempNode.getAttributes().getNamedItem("showObjects") != null)
            {
               showObjects = tempNode.getAttributes().getNamedItem("showObjects").getNodeValue();
            }
         }
         else if (tempNode.getNodeName().equals("definedNames"))
         {
            for (int j = 0; j < tempNode.getChildNodes().getLength(); j++)
            {
               Node currNode = tempNode.getChildNodes().item(j);
               definedNames.add(new XlsxDefinedName(currNode));
            }
         }
      }
   }
}
