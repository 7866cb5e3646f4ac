/*
 * Reads one sheet entry's attributes into an id from r:id, a name, a sheetId and a state. The
 * state stays "visible" unless a state attribute is given. A node without attributes keeps every
 * default.
 */
package com.quanelix.office.officex.xlsx.parse;

import org.w3c.dom.Node;

public class XlsxWorksheetReference
{
   public int id;
   public String name;
   public int sheetId;
   public String state = "visible";

   public XlsxWorksheetReference(Node sharedNode)
   {
      if (sharedNode.hasAttributes())
      {
         for (int i = 0; i < sharedNode.getAttributes().getLength(); i++)
         {
            Node attrib = sharedNode.getAttributes().item(i);
            if (attrib.getNodeName().equals("r:id"))
            {
               // An r:id of three characters or fewer leaves id at 0. Otherwise the first three
               // characters are dropped, so "rId3" gives 3.
               if (attrib.getNodeValue().length() > 3)
               {
                  id = Integer.parseInt(attrib.getNodeValue().substring(3));
               }
            }
            else if (attrib.getNodeName().equals("name"))
            {
               name = attrib.getNodeValue();
            }
            else if (attrib.getNodeName().equals("sheetId"))
            {
               sheetId = Integer.parseInt(attrib.getNodeValue());
            }
            else if (attrib.getNodeName().equals("state"))
            {
               state = attrib.getNodeValue();
            }
         }
      }
   }
}
