/*
 * Holds the attributes of one worksheet row element as public fields, with the height converted to
 * pixels at the document DPI. Both public constructors first run the private one, which clears
 * every flag. They then set the caller's default height, which an ht attribute can replace.
 * Attributes the reader does not supply keep these defaults: style 0 and the other numbers 0.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

public class XlsxRow {
  private XlsxRow() {
    customHeight = false;
    customFormat = false;
    collapsed = false;
    thickTop = false;
    thickBot = false;
    hidden = false;
  }
  public XlsxRow(SnowReader reader, int docDPI, float defaultHeight) {
    this();
    height = defaultHeight;
    reader.forEachAttribute((name, value) -> {
      switch (name) {
      case "collapsed": collapsed = OfficeHelper.stringToBool(value);       break;
      case "customFormat": customFormat = OfficeHelper.stringToBool(value); break;
      case "hidden": hidden = OfficeHelper.stringToBool(value);             break;
      // The ht value is in points, so ht="15" is passed on as "15pt" with docDPI. A row with no ht
      // keeps the default height.
      case "ht": height = OfficeHelper.unitsToPixF(value + "pt", docDPI);   break;
      case "customHeight": customHeight = OfficeHelper.stringToBool(value); break;
      case "outlineLevel": outlineLevel = Integer.parseInt(value);          break;
      case "r": rowNumber = Integer.parseInt(value);                        break;
      case "s": style = Integer.parseInt(value);                            break;
      // Only the first range is read: "1:5 7:9" is cut at the space to "1:5", which gives
      // spanStart 1 and spanEnd 5.
      case "spans":
        String s = value;
        int space = s.indexOf(' ');
        if (space > 0)
          s = s.substring(0, space);
        int colon = s.indexOf(':');
        spanStart = Integer.parseInt(s.substring(0, colon));
        spanEnd = Integer.parseInt(s.substring(colon + 1));
        break;
      case "thickBot": thickBot = OfficeHelper.stringToBool(value);         break;
      case "thickTop": thickTop = OfficeHelper.stringToBool(value);         break;
      }
    });
  }
  public XlsxRow(float defaultHeight) {
    this();
    height = defaultHeight;
  }

  public float height;
  public boolean customHeight;
  public boolean customFormat;
  public int outlineLevel;
  public boolean collapsed;
  public boolean thickTop;
  public boolean thickBot;
  public int rowNumber;
  public Integer style = 0;
  public int spanStart;
  public int spanEnd;
  public boolean hidden;
}
