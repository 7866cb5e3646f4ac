/*
 * Reads a spreadsheet drawing shape from its child elements. txBody becomes text body data, spPr
 * becomes shape properties, and nvSpPr supplies the name, the hidden flag and the text-box flag.
 * The accessors reach into the parsed shape properties for offset, extents, fill and outline. They
 * return null whenever any link in that chain is missing, so a caller only has to check the
 * result.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.drawing.parse.LocationalFunctions;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.shapes.LineProperties;
import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

public class XlsxSp implements LocationalFunctions {
  /**
   * These defaults stay when nvSpPr or its attributes are absent: an empty name, visible, and not
   * a text box.
   */
  private XlsxSp() {
    name = "";
    hidden = false;
    isTextBox = false;
  }
  public XlsxSp(SnowReader reader, Hashtable<String, OfficeRelData> relMap, int docDPI) {
    this();
    reader.forEachChildElement((childName) -> {
      switch (childName) {
      // A later txBody or spPr child replaces the earlier one.
      case "txBody": textBody = new TextBodyData(reader, relMap, docDPI);
        break;
      case "spPr":
        shapeProperties = new ShapePropertiesData(reader, relMap, docDPI);
        break;
      case "nvSpPr":
        reader.forEachChildElement((nvChild) -> {
          if (nvChild.equals("cNvPr")) {
            // this.name is needed because the lambda parameter called name shadows the field.
            reader.forEachAttribute((name, value) -> {
              if (name.equals("name")) {
                this.name = value;
              } else if (name.equals("hidden")) {
                hidden = OfficeHelper.stringToBool(value);
              }
            });
          } else if (nvChild.equals("cNvSpPr")) {
            reader.forEachAttribute((name, value) -> {
              if (name.equals("txBox")) {
                isTextBox = OfficeHelper.stringToBool(value);
              }
            });
          }
        });
        break;
      }
    });
  }

  /**
   * Comes from the spPr transform, and is also null when no spPr was read.
   */
  @Override
  public Point getOffset() {
    if (shapeProperties != null
        && shapeProperties.transform != null
        && shapeProperties.transform.offset != null) {
      return shapeProperties.transform.offset;
    }
    return null;
  }

  @Override
  public Point getExtents() {
    if (shapeProperties != null
        && shapeProperties.transform != null
        && shapeProperties.transform.extents != null) {
      return shapeProperties.transform.extents;
    }
    return null;
  }

  public Fill getFill() {
    if (shapeProperties != null && shapeProperties.fill != null) {
      return shapeProperties.fill;
    }
    return null;
  }

  public LineProperties getOutline() {
    if (shapeProperties != null  && shapeProperties.outline != null) {
      return shapeProperties.outline;
    }

    return null;
  }

  public TextBodyData textBody;
  public ShapePropertiesData shapeProperties;
  public String name;
  public boolean hidden;
  public boolean isTextBox;
}
