package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  Handles the legacy drawings that appear within the xlsx
 */
public class XlsxVmlDrawing {
  /**
   * Keeps only "v:shape" nodes. Any anchor rows and columns are shifted from 0-based to 1-based,
   * so row 0 becomes 1, and fields that are absent stay null.
   */
  public XlsxVmlDrawing(NodeList shapes,
      Hashtable<String, OfficeRelData> relList, int docDPI)
  {
    drawingList = new ArrayList<>();
    for (int i = 0; i < shapes.getLength(); i++) {
      Node shapeNode = shapes.item(i);
      if (shapeNode.getNodeName().equals("v:shape")) {
        ShapeProperties sp = new ShapeProperties(shapeNode, relList, docDPI);
        if (sp.xlsxAnchorInfo != null) {
          // legacy drawings are 0-indexed whereas every other drawing is 1-indexed
          // to match other drawings we normalize these back to 1-index
          if (sp.xlsxAnchorInfo.topRow != null) {
            sp.xlsxAnchorInfo.topRow++;
          }
          if (sp.xlsxAnchorInfo.bottomRow != null) {
            sp.xlsxAnchorInfo.bottomRow++;
          }
          if (sp.xlsxAnchorInfo.leftColumn != null) {
            sp.xlsxAnchorInfo.leftColumn++;
          }
          if (sp.xlsxAnchorInfo.rightColumn != null) {
            sp.xlsxAnchorInfo.rightColumn++;
          }
        }
        drawingList.add(sp);
      }
    }
  }

  public ArrayList<ShapeProperties> drawingList;
}
