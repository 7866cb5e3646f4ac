/*
 * Reads one colour from a DOM theme node. It scans the node's children for a system colour's
 * lastClr attribute or an sRGB colour's val attribute, and splits that value into three
 * two-character parts for Color.
 */
package com.quanelix.office.officex;

import com.quanelix.office.officex.helper.Color;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OfficeThemeColor {
   /**
    * Stays null when the node is null or no matching child and attribute is found.
    */
   private Color color = null;

   public OfficeThemeColor() {
   }

   public OfficeThemeColor(Node node) {
      this();
      if (node != null) {
         NodeList childNodes = node.getChildNodes();
         Integer count = childNodes.getLength();

         // Every match overwrites color, so the last matching child wins. For example, "1F4E79"
         // becomes "1F", "4E", "79". A value shorter than six characters makes substring throw
         // StringIndexOutOfBoundsException.
         for(int i = 0; i < count; ++i) {
            Node child = childNodes.item(i);
            String value;
            if (child.getNodeName().equals("a:sysClr")) {
               for(int j = 0; j < child.getAttributes().getLength(); ++j) {
                  Node attribute = child.getAttributes().item(j);
                  if (attribute.getNodeName().equals("lastClr")) {
                     value = attribute.getNodeValue();
                     this.color = new Color(value.substring(0, 2), value.substring(2, 4), value.substring(4, 6));
                  }
               }
            } else if (child.getNodeName().equals("a:srgbClr")) {
               for(int j = 0; j < child.getAttributes().getLength(); ++j) {
                  Node attribute = child.getAttributes().item(j);
                  if (attribute.getNodeName().equals("val")) {
                     value = attribute.getNodeValue();
                     this.color = new Color(value.substring(0, 2), value.substring(2, 4), value.substring(4, 6));
                  }
               }
            }
         }

      }
   }

   public Color getColor() {
      return this.color;
   }

}
