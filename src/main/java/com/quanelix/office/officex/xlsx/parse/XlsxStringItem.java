/*
 * Reads one shared-string item into a list of runs, whether it holds rich-text r runs or a plain t
 * element. toString joins the text of the runs and skips runs whose text is null.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

import java.util.ArrayList;

public class XlsxStringItem {
  private XlsxStringItem() {
    runs = new ArrayList<>();
  }

  public XlsxStringItem(SnowReader reader) {
    this();
    reader.forEachChildElement((name) -> {
      switch (name) {
      case "r": runs.add(new XlsxRun(reader)); break;
      // Phonetic runs are skipped along with their children, so their text is not added to the
      // item.
      case "rPh":
        reader.skipChildren();
        break;
      case "t":
        if (reader.hasValue()) {
          XlsxRun run = new XlsxRun();
          run.text = reader.valueNoTrim();
          // A t that reports a value but yields null text becomes a run with empty text.
          if (run.text == null) {
            run.text = "";
          }
          runs.add(run);
        }
        break;
      }
    });
  }

  public XlsxStringItem(String str) {
    this();
    XlsxRun run = new XlsxRun();
    run.text = str;
    runs.add(run);
  }

  public String toString() {
    StringBuilder b = new StringBuilder();
    for (XlsxRun run : runs) {
      if (run.text != null) {
        b.append(run.text);
      }
    }
    return b.toString();
  }

  public ArrayList<XlsxRun> runs;
}
