package com.quanelix.office;

final class ShapeRenderer {
  /**
   * Every frame field is reset to -1 first, so a property with no record stays -1. A later record
   * of the same type overwrites an earlier one, and unknown types are skipped. Only recs[0..n-1]
   * are read, so n must not exceed recs.length. Always returns 0.
   */
  public static int applyFrameRecords(int n, PackedWord[] recs, ShapeFrame frame) {
    frame.angle = -1.0;
    frame.scale = -1.0;
    frame.mode = -1;
    frame.style = -1;
    frame.width = -1;
    frame.height = -1;
    frame.offsetX = -1;
    frame.offsetY = -1;
    frame.zOrder = -1;
    frame.lineWidth = -1;
    frame.lineStyle = -1;
    frame.dashStyle = -1;
    frame.opacity = -1;

    for (int i = 0; i < n; i++) {
      switch (recs[i].type()) {
        case 0x0280: frame.angle = recs[i].low >> 16 & 65535 + (recs[i].low & 0xffff) / 32768; break;
        // signed high word plus low word in 1/32768 steps
        case 0x0281: frame.scale = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 32768.0; break;
        case 0x0282: frame.mode = recs[i].low; break;
        case 0x0283: frame.style = recs[i].low; break;
        // EMU (914400 per inch) to 576-per-inch units
        case 0x0284: frame.width = recs[i].low * 576 / 914400; break;
        case 0x0285: frame.height = recs[i].low * 576 / 914400; break;
        case 0x0286: frame.offsetX = recs[i].low; break;
        case 0x0287: frame.offsetY = recs[i].low; break;
        case 0x0288: frame.zOrder = recs[i].low; break;

        case 0x02bc: frame.lineWidth = recs[i].low; break;
        case 0x02bd: frame.lineStyle = recs[i].low; break;
        case 0x02be: frame.dashStyle = recs[i].low; break;
        case 0x02bf: frame.opacity = recs[i].low; break;
        default: break;
      }
    }
    return 0;
  }

  /**
   * As with frames, every field starts at -1 so a missing record stays -1, and the last record of
   * a type wins. n must not exceed recs.length. Always returns 0.
   */
  public static int applyTextRecords(int n, PackedWord[] recs, TextBoxProps txt) {
    txt.leftInset = -1.0;
    txt.topInset = -1.0;
    txt.wrapMode = -1;
    txt.anchor = -1;
    txt.autoFit = -1;

    txt.rightInset = -1.0;
    txt.bottomInset = -1.0;
    txt.spacing = -1.0;
    txt.lineSpacing = -1.0;
    txt.columns = -1;
    txt.columnGap = -1.0;
    txt.orientation = -1;

    txt.alignment = -1;
    txt.indent = -1;
    txt.marginTop = -1;
    txt.marginBottom = -1;
    txt.tabStop = -1.0;
    txt.bulletType = -1;
    txt.bulletFont = -1;
    txt.bulletSize = -1;
    txt.bulletColor = -1;
    txt.numbering = -1;
    txt.startNumber = -1;
    txt.direction = -1;

    txt.kerning = -1;
    txt.baseline = -1;
    txt.fontSize = -1;
    txt.underline = -1;
    txt.strike = -1;
    txt.caps = -1;
    txt.smallCaps = -1;
    txt.hidden = -1;

    for (int i = 0; i < n; i++) {
      switch (recs[i].type()) {
        // signed high word plus low word in 1/32768 steps
        case 0x02c0: txt.leftInset = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 32768.0; break;
        case 0x02c1: txt.topInset = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 32768.0; break;
        case 0x02c2: txt.wrapMode = recs[i].low; break;
        case 0x02c3: txt.anchor = recs[i].low; break;
        case 0x02c4: txt.autoFit = recs[i].low; break;

        case 0x02c5: txt.rightInset = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 32768.0; break;
        case 0x02c6: txt.bottomInset = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 32768.0; break;
        case 0x02c7: txt.spacing = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 32768.0; break;
        // EMU (914400 per inch) to 576-per-inch units
        case 0x02c8: txt.lineSpacing = recs[i].low * 576.0 / 914400.0; break;
        case 0x02c9: txt.columns = recs[i].low; break;
        case 0x02ca: txt.columnGap = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 32768.0; break;
        case 0x02cb: txt.orientation = recs[i].low; break;

        case 0x02cc: txt.alignment = recs[i].low; break;
        case 0x02cd: txt.indent = recs[i].low; break;
        case 0x02ce: txt.marginTop = recs[i].low; break;
        case 0x02cf: txt.marginBottom = recs[i].low; break;
        case 0x02d0: txt.tabStop = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 32768.0; break;
        case 0x02d1: txt.bulletType = recs[i].low; break;
        case 0x02d2: txt.bulletFont = recs[i].low; break;
        case 0x02d3: txt.bulletSize = recs[i].low; break;
        case 0x02d4: txt.bulletColor = recs[i].low; break;
        case 0x02d5: txt.numbering = recs[i].low; break;
        case 0x02d6: txt.startNumber = recs[i].low; break;
        case 0x02d7: txt.direction = recs[i].low; break;

        case 0x02d8: txt.kerning = recs[i].low; break;
        case 0x02d9: txt.baseline = recs[i].low; break;
        case 0x02da: txt.fontSize = recs[i].low; break;
        case 0x02fb: txt.underline = recs[i].low; break;
        case 0x02fc: txt.strike = recs[i].low; break;
        case 0x02fd: txt.caps = recs[i].low; break;
        case 0x02fe: txt.smallCaps = recs[i].low; break;
        case 0x02ff: txt.hidden = recs[i].low; break;
        default: break;
      }
    }
    return 0;
  }

  /**
   * The top byte selects how rgb[0] is read. 0x00 and 0x02 keep the low 24 bits. 0x04 and 0x08
   * look up the palette by the low byte, so the palette needs an entry for every index up to 255
   * that can occur. 0x10 leaves the value untouched, flag byte included. Any other tag becomes
   * white, 0xffffff.
   */
  public static int resolveColorIndex(int[] rgb, int[] palette) {
    int col = rgb[0];
    switch ((col >> 24) & 0xff) {
      case 0x00: col &= 0xffffff; break;
      case 0x08: col = palette[(col & 0xff)] & 0xffffff; break;
      case 0x04: col = palette[(col & 0xff)] & 0xffffff; break;
      case 0x02: col &= 0xffffff; break;
      case 0x10: break;
      default:
        col = 0xffffff;
        break;
    }
    rgb[0] = col;
    return 0;
  }

  /**
   * A tint applies only when bits 4-7 of the low byte are all set. Then byte 2 is the amount, byte
   * 1 is the mode, and the colour is replaced by fill.rgb. Otherwise both tint values stay 0, so
   * no mode matches and the colour passes through unchanged.
   */
  public static int applyColorTint(int[] rgb, ColorFill fill) {
    int col = rgb[0];
    int tintA = 0;
    int tintB = 0;
    switch (col & 0xf0) {
      case 0xf0:
        tintA = col >> 16 & 0xff;
        tintB = col >> 8 & 0xff;
        col = fill.rgb;
        break;
      default:
        break;
    }
    int b = col & 0xff;
    int g = col >> 8 & 0xff;
    int red = col >> 16 & 0xff;
    switch (tintB) {
      // Darkens each channel by tintA/255. For example, 200 with tintA 128 gives 100.
      case 0x01:
        b = b * tintA / 255 & 0xff;
        g = g * tintA / 255 << 8 & 0xff00;
        red = red * tintA / 255 << 16 & 0xff0000;
        col = b + g + red;
        break;
      // Lightens toward 255 by (255-tintA)/255. For example, 200 with tintA 128 gives 200 +
      // 55*127/255 = 227.
      case 0x02:
        b = (b + (255 - b) * (255 - tintA) / 255) & 0xff;
        g = (g + (255 - g) * (255 - tintA) / 255) << 8 & 0xff00;
        red = (red + (255 - red) * (255 - tintA) / 255) << 16 & 0xff0000;
        col = b + g + red;
        break;
      default:
        break;
    }
    rgb[0] = col;
    return 0;
  }

  /**
   * Example: 1440 twips at dpi 1440 gives 72.0. dpi must be nonzero.
   */
  static double toPoints(int twips, int dpi) {
    return (double)twips * 72.0 / (double)dpi;
  }
}
