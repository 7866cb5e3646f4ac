/*
 * Collects the default look of a shape from one DOM node by scanning its direct children once and
 * turning each recognised element into a parsed properties object held in package-visible fields.
 * Shape properties, text body properties, list-style paragraph properties and the style reference
 * each come from their own element, and the relationship table and resolution are passed to the
 * parsers that take them. Any field whose element is absent stays null, and a repeated element
 * replaces the earlier result.
 */
package com.quanelix.office.officex.pptx.parse;

import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.drawing.parse.shapes.ShapeStyleData;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphPropertiesData;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class DefaultShape
{
   ShapePropertiesData shapeProperties;
   TextBodyPropertiesData textBodyProperties;
   ParagraphPropertiesData defaultParagraphProperties;
   Hashtable<Integer, ParagraphPropertiesData> levelProperties;
   ShapeStyleData shapeStyle;

   public DefaultShape(Node shapeNode, Hashtable<String, OfficeRelData> rels, int resolution)
   {
      for (int i = 0; i < shapeNode.getChildNodes().getLength(); i++)
      {
         Node node = shapeNode.getChildNodes().item(i);
         if (node.getNodeName().equals("a:spPr") || node.getNodeName().equals("p:spPr"))
         {
            shapeProperties = new ShapePropertiesData(node, rels, resolution);
         }
         else if (node.getNodeName().equals("a:bodyPr"))
         {
            textBodyProperties = new TextBodyPropertiesData(node, resolution);
         }
         else if (node.getNodeName().equals("a:lstStyle"))
         {
            for (int j = 0; j < node.getChildNodes().getLength(); j++)
            {
               Node childNode = node.getChildNodes().item(j);
               if (childNode.getNodeName().equals("a:defPPr"))
               {
                  defaultParagraphProperties = new ParagraphPropertiesData(childNode, rels, resolution);
               }
               else if (childNode.getNodeName().startsWith("a:lvl"))
               {
                  // Created only when the first level element is met, so it stays null for a list
                  // style that has none.
                  if (levelProperties == null)
                  {
                     levelProperties = new Hashtable<Integer, ParagraphPropertiesData>();
                  }
                  // The key is the single character after "a:lvl", so a:lvl3pPr is stored under 3.
                  levelProperties.put(Integer.parseInt(childNode.getNodeName().substring(5, 6)),
                     new ParagraphPropertiesData(childNode, rels, resolution));
               }
            }
         }
         else if (node.getNodeName().equals("a:style"))
         {
            shapeStyle = new ShapeStyleData(node);
         }
      }
   }
}
