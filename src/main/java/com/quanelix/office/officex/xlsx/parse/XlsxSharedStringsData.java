/*
 * Collects a shared-strings part by turning each child element into an XlsxStringItem, appended in
 * document order so that an item's list index is its position in the part.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

import java.util.ArrayList;

public class XlsxSharedStringsData {
  public XlsxSharedStringsData() {
    strs = new ArrayList<>();
  }

  public XlsxSharedStringsData(SnowReader reader) {
    this();
    reader.forEachChildElement(() -> {
      strs.add(new XlsxStringItem(reader));
    });
  }

  public ArrayList<XlsxStringItem> strs;
}
