/*
 * Abstract base that holds the fields its subclasses share, such as name, state, page setup,
 * header/footer and drawing targets. toString gives the name, or an empty string when there is
 * none.
 */
package com.quanelix.office.officex.xlsx.parse;

public abstract class XlsxSheetData {
  public String toString() {
    if (this.name != null) {
      return this.name;
    }
    return "";
  }

  public String sheetRef;
  public String name;
  public String state;
  public XlsxMargins pageMargins;
  public XlsxPageSetup pageSetup;
  public XlsxHeaderFooterData headerFooter;
  public String drawingTarget;
  public String legacyDrawingTarget;
  public String hfDrawingTarget;
}
