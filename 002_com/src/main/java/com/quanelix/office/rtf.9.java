package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;

/**
 * RTF document input filter.
 */
public final class rtf extends FormatFilter implements DocumentInputInterface {

  /** 
   * Process all group markers for fields in the input document
   */
  private static void processFields(RtfContext f) {
    int fldpriv = 0, fldalt = 0, fldrslt = 0, endBrace = 0;
    int[] param;
    boolean[] val;
    char[] cw, field;
    // endBrace is the close of the enclosing field group; every inner scan stops there, and on
    // exit the position is left on that brace.
    endBrace = findGroupEnd(f);
    while (endBrace > f.pos) {
      // Skip the tag
      skipUntilChars(f, "\\{");
      // We now know that this is either a control word, couldn't find
      // a control word or a field.
      if (endBrace <= f.pos) {
         continue;
      } // we couldn't find any group markers
      // Read the tag
      if (92 == f.text[f.pos]) {
        cw = new char[256];
        readControlWord(f, cw, new int[1], new boolean[1]);
        // fldpriv is set only when the word is "fldpriv"; compareChars returns 0 on a match, so
        // the first test is true for any other word and the second for "fldlock" alone, which
        // means as written this branch never sets it.
        if (0 != compareChars("fldpriv", cw) &&
            0 == compareChars("fldlock", cw)) {
          fldpriv = 1;
        }
      }
      else if (123 == f.text[f.pos]) {
        // Skip the {'s
        f.pos++;
        // We have found the group marker for the field tag or content itself
        // Start by scanning the field tag for field names and field types
        int fieldlen = findGroupEnd(f);
        while (fieldlen > f.pos) {
          cw = new char[256];
          param = new int[1];
          val = new boolean[1];
          // Skip the {'s and the *s
          skipUntilChars(f, "\\");
          // We now know that this is either a control word, couldn't find
          // a control word or a field.
          if (fieldlen <= f.pos) {
             continue;
          } // we couldn't find any group markers
          // Read the control word to find out what we have...
          readControlWord(f, cw, param, val);
          if (0 == compareChars("*", cw)) { /* ignore */ }
          else if (0 == compareChars("fldinst", cw)) {
            // The \fldalt search runs only once per field and covers the rest of the instruction
            // group, not just the next word.
            if (0 == fldalt &&
                -1 != (new String(f.text, f.pos, fieldlen-f.pos)).indexOf("\\fldalt")) {
              fldalt = 1;
            }
            if (1 == fldpriv) {
              // Private fields are not evaluated
            }
            else {
              // Parse the field instructions as if they were the content
              // of the field, with the current state saved.
              pushState(f);
              // Instruction text is walked one character at a time up to fieldlen; every branch
              // must advance f.pos, or this loop never ends.
              while (fieldlen > f.pos) {
                if (92 == f.text[f.pos]) {
                  // The literal-only flag is saved so a control word inside the instructions can
                  // be handled normally without changing how the following text is treated.
                  boolean L_only = f.state.literalOnly;
                  cw = new char[256];
                  param = new int[1];
                  val = new boolean[1];
                  // Read the control word
                  readControlWord(f, cw, param, val);
                  // Should not accidentally kill any literal text:
                  if (0 != compareChars("\\", cw) &&
                      0 != compareChars("}", cw) &&
                      0 != compareChars("{", cw) &&
                      0 != compareChars("'", cw)) {
                    // Turn the flag off while the control word is handled
                    // and restore it afterwards
                    f.state.literalOnly = false;
                    handleControlWord(f, cw, param, val);
                    f.state.literalOnly = L_only;
                  }
                }
                // If we have a group marker then save the state
                else if (123 == f.text[f.pos]) {
                  // Nested groups inside the instructions get their own state; each push here must
                  // be matched by the pop at a closing brace so the outer pushState/popState pair
                  // stays balanced.
                  pushState(f); f.pos++;
                }
                // Restore the state at the end of a group
                else if (125 == f.text[f.pos]) {
                  popState(f); f.pos++;
                }
                else if (fieldlen > f.pos &&
                       ((97 <= f.text[f.pos] && 122 >= f.text[f.pos]) ||
                        (65 <= f.text[f.pos] && 90 >= f.text[f.pos]))) {
                  field = new char[256];
                  // Read the field name
                  readLetters(f, field);
                  // Looking for the basics
                  if (0 == compareChars("PAGE", field) ||
                      0 == compareChars("page", field)) {
                    // Paste this number into the output stream
                    // with the same options as every other letter
                    // would be displayed
                    String n = new String(Integer.toString(f.state.pageIndex + 1));
                    if (0 < n.length()) {
                      drawText(f, n.toCharArray(), 0, n.length(), true);
                      fldrslt = 1;
                    }
                  }
                  else if (0 == compareChars("TIME", field) ||
                           0 == compareChars("time", field)) {
                    // The format may not be present
                    int fmaxn = findGroupEnd(f);
                    // Look for a format field
                    char[] fn = new char[256];
                    // A zero first character means no pattern was written, so nothing is drawn and
                    // the field result may still be used.
                    fn[0] = 0;
                    int fl = formatDatePattern(f, fmaxn, fn);
                    // Possible that we couldn't find the format
                    if (0 != fn[0]) {
                      drawText(f, fn, 0, fl, true);
                      fldrslt = 1;
                    }
                  }
                  else if (0 == compareChars("DATE", field) ||
                           0 == compareChars("date", field)) {
                    // The format may not be present
                    int fmaxn = findGroupEnd(f);
                    // Look for a format field
                    char[] fn = new char[256];
                    fn[0] = 0;
                    int fl = formatDatePattern(f, fmaxn, fn);
                    // Possible that we couldn't find the format
                    if (0 != fn[0]) {
                      drawText(f, fn, 0, fl, true);
                      fldrslt = 1;
                    }
                  }
                  else if (0 == compareChars("FORMCHECKBOX", field) ||
                           0 == compareChars("formcheckbox", field)) {
                    // Unchecked box unless \ffres says otherwise
                    int chckbox = 0x2610;

                    // Save the location to return to afterwards
                    int outRef = f.pos;

                    // Look for the \ffres
                    int off = new String(f.text, f.pos, fieldlen-f.pos).indexOf("\\ffres");
                    if (-1 != off) {
                      char[] ocn = new char[256];
                      int[] oprm = new int[1];
                      boolean[] oval = new boolean[1];
                      f.pos+=off;
                      readControlWord(f, ocn, oprm, oval);
                      if (true == oval[0]) {
                        if (1 == oprm[0]) {
                          chckbox = 0x2612;
                        }
                        else {
                          chckbox = 0x2610;
                        }
                      }
                    }
                    // Both branches draw the symbol, but the first leaves character formatting
                    // enabled afterwards even though it was disabled on entry.
                    if (false == f.format.charFormat.enabled) {
                      f.format.charFormat.enabled = false;
                      drawSymbolChar(f, (char)chckbox, false);
                      f.format.charFormat.enabled = true;
                    }
                    else {
                      drawSymbolChar(f, (char)chckbox, false);
                    }
                    // Setting fldrslt stops a later \fldrslt group from painting its cached text
                    // over the value just drawn.
                    fldrslt = 1;

                    // Restore the position in the text
                    f.pos = outRef;
                  }
                  else { /* ignore */ }
                }
                // else must keep looking!
                else {
                  f.pos++;
                }
              }
              // Must restore the state.
              popState(f);
              // Jumping to fieldlen throws away any instruction text left unparsed, so the closing
              // brace is handled by the outer loop.
              if (fieldlen > f.pos) {
                f.pos = fieldlen;
              }
            }
          }
          else if (0 == compareChars("fldrslt", cw)) {
            // The default is to use the field results as the
            // text to be painted. If some previous fields result was
            // used then don't use this field result
            if (0 == fldrslt) {
              skipOver(f, " ", null);
              int len = fieldlen - f.pos;
              if (0 < len) {
                pushState(f);
                // Parse the group
                parseGroup(f, 0, len, false);
                // Restore the state
                popState(f);
                // Skip the result group
                if (125 == f.text[f.pos]) {
                  f.pos++;
                }
              }
            }
          }
          else { /* ignore */ }
        }
        // Moves past the closing brace of the group that was just handled.
        f.pos = fieldlen + 1;
      }
      // else keep searching for field markers
    }
    // The net effect leaves f.pos on endBrace itself, so the caller's group handling sees the
    // closing brace.
    f.pos = endBrace + 1;
    f.pos--;
  }

  /**
   * Processes a form field group and draws the label of the selected entry.
   */
  private static void processFormFields(RtfContext f) {
    int endBrace, formnum = 0, formres = 0;
    // initialize
    endBrace = findGroupEnd(f);
    int[] param;
    boolean[] val;
    char[] cw;
    while (endBrace > f.pos) {
      skipUntilChars(f, "\\{");
      // We now know that this is either a control word, couldn't find
      // a control word or a field.
      if (endBrace <= f.pos) {
        continue;
      } // we couldn't find any group markers
      // Read the tag
      if (92 == f.text[f.pos]) {
        cw = new char[256];
        param = new int[1];
        val = new boolean[1];
        // Read the first form tag
        readControlWord(f, cw, param, val);
        // This is something else
        skipUntilChars(f, "\\{");
      }
      else if (123 == f.text[f.pos]) {
        // Skip the {'s
        f.pos++;
        // fieldlen is the closing brace of this subgroup; reading stops there.
        int fieldlen = findGroupEnd(f);
        while (fieldlen > f.pos) {
          cw = new char[256];
          param = new int[1];
          val = new boolean[1];
          // Skip all of the characters up to the next control word
          skipUntilChars(f, "\\");
          // We now know that this is either a control word, couldn't find
          // a control word or a field.
          if (fieldlen <= f.pos) {
             continue;
          } // We couldn't find any group markers
          // Read the control word
          readControlWord(f, cw, param, val);
          // compareChars returns 0 on a match; this empty branch does nothing, and the "if" below
          // is checked regardless.
          if (0 == compareChars("*", cw)) {
          }
          if (0 == compareChars("fftype", cw)) {
          }
          else if (0 == compareChars("ffres", cw)) {
            // index of the selected entry
            formres = param[0];
          }
          else if (0 == compareChars("fftypetxt", cw)) {
          }
          else if (0 == compareChars("ffl", cw)) {
            // Labels are numbered in the order they appear, so the label at index formres is drawn
            // and each one before it only moves the count up.
            if (formnum == formres) {
              int outRef = f.pos;
              // The label runs up to the next closing brace; that span is drawn as is.
              skipUntilChars(f, "}");
              // Insert the label into the text
              drawText(f, f.text, outRef, (f.pos-outRef), true);
            }
            // Else skip the label and try again for the next label
            else {
              skipUntilChars(f, "}");
              formnum++;
            }
          }
          else {
            skipUntilChars(f, "\\{");
          }
        }
        f.pos = fieldlen + 1;
      }
    }
    // Set the position to the end of the group to exit.
    f.pos = endBrace;
  }

  
  /**
   * Keeps the tab stops sorted by position with no duplicates, holding at most 256 entries.
   */
  private static void insertTabStop(RtfContext f, PaletteEntry tstp) {
    PaletteEntry temptstp, tstp2;
    int tstpIndex, i;

    // clone the tab stop
    temptstp = new PaletteEntry(tstp);
    // negative positions are ignored
    if (0 > temptstp.position) {
      return;
    }

    // default to appending at the end
    tstpIndex = f.format.tabs.count;
    for (i=0; i<f.format.tabs.count; i++) {
      if (temptstp.position == f.format.tabs.stops[i].position) {
        return;
      }
    }
    // well, okay we didn't find the tab stop
    for (i=0; i<f.format.tabs.count; i++) {
      if (temptstp.position < f.format.tabs.stops[i].position) {
        tstpIndex = i;
        break;
      }
    }

    // Now tstpIndex has the correct index for our objects
    tstp2 = temptstp;


    // Each entry from the insert point shifts one slot to the right; the last one ends up in
    // tstp2.
    for (i=tstpIndex; i<f.format.tabs.count; i++) {
      // clone the entry
      temptstp = new PaletteEntry(f.format.tabs.stops[i]);
      // set the old one to the new one
      f.format.tabs.stops[i] = tstp2;
      // replace temp with tstp2
      tstp2 = temptstp;
    }
    // count the tab stops if there is room
    if (f.format.tabs.count < 256) {
      f.format.tabs.count++;
      f.format.tabs.stops[f.format.tabs.count - 1] = tstp2;
    }
  }

  /** Wrap up outstanding objects
   */
  private static void finishLayout(RtfContext f) {
    // The pending segment is aligned before the line is flushed, so its x offset counts toward
    // that line.
    if (f.state.segment.x > 0) {
      alignSegment(f);
    }
    flushLine(f);

    breakLine(f);
    // finished is set before the final layout so later calls can tell no more content follows.
    f.state.finished = true;
    if (true == f.state.active) {
      setLineXBounds(f);

      computeLineHeight(f);

      layoutAt(f, f.state.origin.x, f.state.origin.y);

      if (2 == f.state.layoutMode) {
        // In layout mode 2 both areas are cleared with a very large extent so nothing from earlier
        // passes is left.
        clearArea(f.state.primaryArea, 99999L, 99999L);
        clearArea(f.state.secondaryArea, 99999L, 99999L);
      }
    }
  }

  /**
   * Leaves the initial parse state for state 5 when a shape, a segment
   * or a pending shape group is present.
   */
  private static void updateParseState(RtfContext f) {
    // Only state 0 moves on; every other state stays as it is.
    switch (f.state.parseState) {
      case 0:
        if (true == f.state.shapeMode ||
            0 < f.state.segment.x ||
            0 < f.state.shape.x) {
          f.state.parseState = 5;
        }
        break;

      default:
        break;
    }
  }
}
