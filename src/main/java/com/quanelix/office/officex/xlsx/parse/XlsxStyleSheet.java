/*
 * Reads a workbook style sheet into lists of fonts, fills, borders, cell formats, cell styles,
 * differential formats and colors, plus a map of number formats keyed by id. It then picks the
 * normal style. Each list keeps document order, so a list index equals the entry's position within
 * its section.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XlsxStyleSheet {
  private XlsxStyleSheet() {
    numFmts = new HashMap<>();
    fonts = new ArrayList<>();
    fills = new ArrayList<>();
    borders = new ArrayList<>();
    cellStyleXfs = new ArrayList<>();
    cellXfs = new ArrayList<>();
    cellStyles = new ArrayList<>();
    dxfs = new ArrayList<>();
    colors = new ArrayList<>();
    indexColors = new ArrayList<>();
  }
  public XlsxStyleSheet(SnowReader reader) {
    this();
    reader.forEachChildElement((name) -> {
      switch (name) {
      case "borders": reader.forEachChildElement(() -> {
        borders.add(new XlsxBorder(reader));
      });
      break;
      case "cellStyles":
        reader.forEachChildElement(() -> {
          cellStyles.add(new DefinedName(reader));
        });
        break;
      case "cellStyleXfs":
        reader.forEachChildElement(() -> {
          cellStyleXfs.add(new XlsxXf(reader));
        });
        break;
      case "cellXfs":
        reader.forEachChildElement(() -> {
          cellXfs.add(new XlsxXf(reader));
        });
        break;
      case "colors":
        reader.forEachChildElement((colorsChild) -> {
          if (colorsChild.equals("mruColors")) {
            reader.forEachChildElement(() -> {
              colors.add(new XlsxColor(reader));
            });
          } else if (colorsChild.equals("indexedColors")) {
            // Indexed colors without an ARGB value are stored as black, so later entries keep
            // their positions.
            reader.forEachChildElement(() -> {
              XlsxColor indexedColor = new XlsxColor(reader);
              if (indexedColor.argbColor != null) {
                indexColors.add(indexedColor.argbColor.getJavaColor());
              } else {
                indexColors.add(Color.BLACK);
              }
            });
          }
        });
        break;
      case "dxfs":
        reader.forEachChildElement(() -> {
          dxfs.add(new XlsxDxf(reader));
        });
        break;
      case "fills":
        reader.forEachChildElement(() -> {
          fills.add(new XlsxFill(reader));
        });
        break;
      case "fonts":
        reader.forEachChildElement(() -> {
          fonts.add(new XlsxFontData(reader));
        });
        break;
      case "numFmts":
        reader.forEachChildElement(() -> {
          XlsxNumFmt fmt = new XlsxNumFmt(reader);
          // A repeated numFmtId replaces the earlier format.
          numFmts.put(fmt.numFmtId, fmt);
        });
      }
    });

    // With no cellStyles section, the first cellStyleXfs entry becomes the normal style and
    // normalStyleId stays 0. Otherwise the first cell style with builtinId 0, or named "normal" in
    // any letter case, wins, and its xfIndex selects the entry: xfIndex 2 gives
    // cellStyleXfs.get(2). If no style matches, normalStyle stays null.
    if (cellStyles.isEmpty()) {
      normalStyle = cellStyleXfs.get(0);
    } else {
      for (DefinedName style : cellStyles) {
        if (style.builtinId == 0 || style.name.equalsIgnoreCase("normal")) {
          normalStyleId = style.xfIndex;
          normalStyle = cellStyleXfs.get(normalStyleId);
          break;
        }
      }
    }
  }

  // styleSheet
  public Map<Integer, XlsxNumFmt> numFmts;
  public ArrayList<XlsxFontData> fonts;
  public ArrayList<XlsxFill> fills;
  public ArrayList<XlsxBorder> borders;
  public ArrayList<XlsxXf> cellStyleXfs;
  public ArrayList<XlsxXf> cellXfs;
  public ArrayList<DefinedName> cellStyles;
  public ArrayList<XlsxDxf> dxfs;
  public ArrayList<XlsxColor> colors;
  public ArrayList<Color> indexColors;

  /**
   * Set from the matching cell style's xfIndex, and 0 otherwise.
   */
  public int normalStyleId;
  public XlsxXf normalStyle;
}
