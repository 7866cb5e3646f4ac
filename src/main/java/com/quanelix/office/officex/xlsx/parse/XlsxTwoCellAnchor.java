/*
 * Reads a two-cell drawing anchor. The editAs attribute sets how the anchored object follows
 * cells. The from and to children give the start and end cells with offsets, ext gives an explicit
 * size, and a shape child becomes the anchored object. Cell numbers are stored 1-based, and
 * offsets are converted from EMUs to pixels at the document DPI.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.drawing.parse.graphics.DmlGraphicFrame;
import com.quanelix.office.officex.drawing.parse.graphics.Pic;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

public class XlsxTwoCellAnchor extends XlsxDrawingAnchor {
  /**
   * These are the editAs values: absolute, oneCell and twoCell.
   */
  public enum AnchorType {
    ABSOLUTE, ONE_CELL, TWO_CELL
  }

  public XlsxTwoCellAnchor(SnowReader reader,
      Hashtable<String, OfficeRelData> relMap,
      int docDPI) {
    // TWO_CELL is the default and also stays when editAs has any other value. Offsets start at 0,
    // so a missing colOff or rowOff leaves no shift from the cell.
    twoCellType = AnchorType.TWO_CELL;
    endColOffset = 0;
    endRowOffset = 0;
    stColOffset = 0;
    stRowOffset = 0;

    oneCellExtents = new Point();

    reader.forEachAttribute((name, value) -> {
      if (name.equals("editAs")) {
                if (value.equals("twoCell")) {
                    twoCellType = AnchorType.TWO_CELL;
                } else if (value.equals("oneCell")) {
                    twoCellType = AnchorType.ONE_CELL;
                } else if (value.equals("absolute")) {
                    twoCellType = AnchorType.ABSOLUTE;
          }
        }
    });

    reader.forEachChildElement((name) -> {
      switch (name) {
      case "from":
        reader.forEachChildElement((fromChild) -> {
          switch (fromChild) {
          case "col":
            if (reader.hasValue()) {
              // The file's column is zero-based, so col 0 becomes stCol 1 and col 3 becomes stCol
              // 4.
              this.stCol = Integer.parseInt(reader.value()) + 1;
            }
            break;
          case "colOff":
            if (reader.hasValue()) {
              // colOff is in EMUs and becomes a double pixel count through emusToPixd at docDPI.
              this.stColOffset = OfficeHelper.emusToPixd(Integer.parseInt(reader.value()), docDPI);
            }
            break;
          case "row":
            if (reader.hasValue()) {
              this.stRow = Integer.parseInt(reader.value()) + 1;
            }
            break;
          case "rowOff":
            if (reader.hasValue()) {
              this.stRowOffset = OfficeHelper.emusToPixd(Integer.parseInt(reader.value()), docDPI);
            }
            break;
          }
        });
        break;
      case "to":
        reader.forEachChildElement((toChild) -> {
          switch (toChild) {
          case "col":
            if (reader.hasValue()) {
              // The same 1-based shift as in from applies here: col 4 gives endCol 5.
              this.endCol = Integer.parseInt(reader.value()) + 1;
            }
            break;
          case "colOff":
            if (reader.hasValue()) {
              this.endColOffset = OfficeHelper.emusToPixd(Integer.parseInt(reader.value()), docDPI);
            }
            break;
          case "row":
            if (reader.hasValue()) {
              this.endRow = Integer.parseInt(reader.value()) + 1;
            }
            break;
          case "rowOff":
            if (reader.hasValue()) {
              this.endRowOffset = OfficeHelper.emusToPixd(Integer.parseInt(reader.value()), docDPI);
            }
            break;
          }
        });
        break;
      case "ext":
        reader.forEachAttribute((attrName, attrValue) -> {
          if (attrName.equals("cx")) {
            // cx and cy are EMUs converted to float pixels. Without ext, oneCellExtents keeps the
            // value it had when it was constructed.
            oneCellExtents.setX(OfficeHelper.emusToPixf(Integer.parseInt(attrValue), docDPI));
          } else if (attrName.equals("cy")) {
            oneCellExtents.setY(OfficeHelper.emusToPixf(Integer.parseInt(attrValue), docDPI));
          }
        });
        break;
      // shape, groupShape, graphicFrame and picture are inherited fields. Each is set by its own
      // child type, and a repeat of that type replaces the earlier one.
      case "sp": shape = new XlsxSp(reader, relMap, docDPI);
        break;
      case "grpSp":
        groupShape = new XlsxGrpSp(reader, relMap, docDPI);
        break;
      case "graphicFrame":
        graphicFrame = new DmlGraphicFrame(reader, relMap, docDPI);
        break;
      case "pic":
        picture = new Pic(reader, relMap, docDPI);
        break;
      // Connectors and content parts are recognized but not read.
      case "cxnSp":
        break;
      case "contentPart":
        break;
      }
    });
  }

  public int stCol;
  public double stColOffset;
  public int stRow;
  public double stRowOffset;

  public int endCol;
  public double endColOffset;
  public int endRow;
  public double endRowOffset;

  /**
   * Always set, with TWO_CELL as the default.
   */
  public AnchorType twoCellType;

  public Point oneCellExtents;
  public String name;
}
