/*
 * Parses one chart style entry from a DOM node into style references and property objects. The
 * constructor takes the element's local name as the style name, then walks the direct children.
 * The lnRef, fillRef, effectRef and fontRef children each give an optional idx and a colour built
 * from their first child node. The spPr, defRPr and bodyPr children are handed to the shape, run
 * and text body property parsers. The setters let callers replace any parsed value afterwards.
 */
package com.quanelix.office.officex.docx.parse;

import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.RunPropertiesData;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class DocxChartStyle {
   /**
    * Holds the local part after the namespace prefix, so "cs:title" becomes "title". A name
    * without a colon is kept whole, since indexOf returns -1 and the substring starts at 0.
    */
   private String name;
   private Integer lnRefIndex;
   private Color lnRefColor;
   private Integer fillRefIndex;
   private Color fillRefColor;
   private Integer effectRefIndex;
   private Color effectRefColor;
   /**
    * Unlike the other indices, this one is kept as text and never parsed.
    */
   private String fontRefIndex;
   private Color fontRefColor;
   private ShapePropertiesData shapeProperties;
   private RunPropertiesData defaultRunProperties;
   private TextBodyPropertiesData bodyProperties;

   public String getName() {
      return this.name;
   }

   public Integer getLnRefIndex() {
      return this.lnRefIndex;
   }

   public void setLnRefIndex(Integer lnRefIndex) {
      this.lnRefIndex = lnRefIndex;
   }

   public Color getLnRefColor() {
      return this.lnRefColor;
   }

   public void setLnRefColor(Color lnRefColor) {
      this.lnRefColor = lnRefColor;
   }

   public Integer getFillRefIndex() {
      return this.fillRefIndex;
   }

   public void setFillRefIndex(Integer fillRefIndex) {
      this.fillRefIndex = fillRefIndex;
   }

   public Color getFillRefColor() {
      return this.fillRefColor;
   }

   public void setFillRefColor(Color fillRefColor) {
      this.fillRefColor = fillRefColor;
   }

   public Integer getEffectRefIndex() {
      return this.effectRefIndex;
   }

   public void setEffectRefIndex(Integer effectRefIndex) {
      this.effectRefIndex = effectRefIndex;
   }

   public Color getEffectRefColor() {
      return this.effectRefColor;
   }

   public void setEffectRefColor(Color effectRefColor) {
      this.effectRefColor = effectRefColor;
   }

   public String getFontRefIndex() {
      return this.fontRefIndex;
   }

   public void setFontRefIndex(String fontRefIndex) {
      this.fontRefIndex = fontRefIndex;
   }

   public Color getFontRefColor() {
      return this.fontRefColor;
   }

   public void setFontRefColor(Color fontRefColor) {
      this.fontRefColor = fontRefColor;
   }

   public ShapePropertiesData getShapeProperties() {
      return this.shapeProperties;
   }

   public void setShapeProperties(ShapePropertiesData shapeProperties) {
      this.shapeProperties = shapeProperties;
   }

   public RunPropertiesData getDefaultRunProperties() {
      return this.defaultRunProperties;
   }

   public void setDefaultRunProperties(RunPropertiesData defaultRunProperties) {
      this.defaultRunProperties = defaultRunProperties;
   }

   public TextBodyPropertiesData getBodyProperties() {
      return this.bodyProperties;
   }

   public void setBodyProperties(TextBodyPropertiesData bodyProperties) {
      this.bodyProperties = bodyProperties;
   }

   /**
    * The node must be non-null. Text and comment children have names like "#text", which match no
    * branch, so their null attribute maps are never read.
    */
   public DocxChartStyle(Node node, Hashtable<String, OfficeRelData> rels, int index) {
      this.name = node.getNodeName().substring(node.getNodeName().indexOf(':') + 1);

      // Children are matched by local name, so any prefix is accepted. Unknown children are
      // skipped, and a repeated element overwrites the earlier result.
      for(int i = 0; i < node.getChildNodes().getLength(); ++i) {
         Node child = node.getChildNodes().item(i);
         String localName = child.getNodeName().substring(child.getNodeName().indexOf(':') + 1);
         if (localName.equals("lnRef")) {
            if (child.getAttributes().getNamedItem("idx") != null) {
               // A non-numeric idx makes Integer.parseInt throw NumberFormatException, which
               // aborts construction.
               this.setLnRefIndex(Integer.parseInt(child.getAttributes().getNamedItem("idx").getNodeValue()));
            }

            // Only the first child node is passed to Color; any further children are not read.
            if (child.getChildNodes().getLength() > 0) {
               this.setLnRefColor(new Color(child.getChildNodes().item(0)));
            }
         } else if (localName.equals("fillRef")) {
            if (child.getAttributes().getNamedItem("idx") != null) {
               this.setFillRefIndex(Integer.parseInt(child.getAttributes().getNamedItem("idx").getNodeValue()));
            }

            if (child.getChildNodes().getLength() > 0) {
               this.setFillRefColor(new Color(child.getChildNodes().item(0)));
            }
         } else if (localName.equals("effectRef")) {
            if (child.getAttributes().getNamedItem("idx") != null) {
               this.setEffectRefIndex(Integer.parseInt(child.getAttributes().getNamedItem("idx").getNodeValue()));
            }

            if (child.getChildNodes().getLength() > 0) {
               this.setEffectRefColor(new Color(child.getChildNodes().item(0)));
            }
         } else if (localName.equals("fontRef")) {
            if (child.getAttributes().getNamedItem("idx") != null) {
               // The raw attribute string is stored as-is, so a non-numeric value does not throw
               // here.
               this.setFontRefIndex(child.getAttributes().getNamedItem("idx").getNodeValue());
            }

            if (child.getChildNodes().getLength() > 0) {
               this.setFontRefColor(new Color(child.getChildNodes().item(0)));
            }
         } else if (localName.equals("spPr")) {
            // The relationship table and index are passed through unchanged to the shape parser.
            this.shapeProperties = new ShapePropertiesData(child, rels, index);
         } else if (localName.equals("defRPr")) {
            this.defaultRunProperties = new RunPropertiesData(child, rels, index);
         } else if (localName.equals("bodyPr")) {
            // The text body parser receives the index but not the relationship table.
            this.bodyProperties = new TextBodyPropertiesData(child, index);
         }
      }

   }

}
