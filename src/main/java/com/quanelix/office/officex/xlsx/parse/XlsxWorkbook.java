/*
 * Reads the workbook part. Each sheets child becomes a sheet reference resolved with the
 * relationship map, and each definedNames child becomes a defined name. workbookPr supplies the
 * 1904 date flag and the showObjects setting. Both lists keep document order.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.ArrayList;
import java.util.Hashtable;

public class XlsxWorkbook {
  private XlsxWorkbook() {
    sheets = new ArrayList<>();
    definedNames = new ArrayList<>();
    // "all" stays when workbookPr has no showObjects attribute; in the same way, prDate1904 stays
    // false without date1904.
    showObjects = "all";
  }
  public XlsxWorkbook(SnowReader reader,
      Hashtable<String, OfficeRelData> relMap)
  {
    this();
    reader.forEachChildElement((name) -> {
      switch (name) {
      case "sheets":
        reader.forEachChildElement(() -> {
          // relMap is passed to each reference, but the map itself is not stored here.
          sheets.add(new XlsxWorksheetReference(reader, relMap));
        });
        break;
      case "workbookPr":
        reader.forEachAttribute((attrName, attrValue) -> {
          if (attrName.equals("date1904")) {
            prDate1904 = OfficeHelper.stringToBool(attrValue);
          } else if (attrName.equals("showObjects")) {
            showObjects = attrValue;
          }
        });
        break;
      case "definedNames":
        reader.forEachChildElement(() -> {
          definedNames.add(new XlsxDefinedName(reader));
        });
        break;
      }
    });
  }

  public ArrayList<XlsxWorksheetReference> sheets;
  public boolean prDate1904;
  public String showObjects;
  public ArrayList<XlsxDefinedName> definedNames;
  public OfficeTheme theme;
}
