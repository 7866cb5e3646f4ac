/*
 * Reads one rich-text run. Its rPr child becomes font data and its t child becomes the text, which
 * is kept untrimmed only when whitespace preservation is set.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

public class XlsxRun {
  public XlsxRun() {}
  public XlsxRun(SnowReader reader) {
    reader.forEachChildElement((name) -> {
      if (name.equals("rPr")) {
        rPr = new XlsxFontData(reader);

        if (rPr == null) {
          reader.forEachChildElement((subName) -> {
            rPr = new XlsxFontData(reader);
          });
        }
      } else if (name.equals("t")) {
        boolean crTab = false;
        // Only the first attribute is checked, whatever its name is; a value of "preserve" keeps
        // leading and trailing spaces.
        String attVal = reader.attrValueAt(0);
        if (attVal != null && attVal.equals("preserve")) {
          crTab = true;
        }
        if (reader.hasValue()) {
          if (crTab) {
            text = reader.valueNoTrim();
          } else {
            text = reader.value();
          }
        }

        // When t has no direct value, the text comes from its first child element and is trimmed
        // afterwards unless it is preserved.
        if (text == null) {
          reader.onFirstChildElement(() -> {
            text = reader.valueNoTrim();
          });

          if (text != null && !crTab) {
            text = text.trim();
          }
        }
      }
    });
  }

  public String toString() {
    if (text != null) {
      return text;
    }
    return "";
  }

  public String text;
  public XlsxFontData rPr;
}
