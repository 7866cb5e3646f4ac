package com.quanelix.pcl;

class FontStyle {
      float pitchValue;
      float angle;
      float spacingValue;
      int fontWeight;
      Float fontSize;
      int symbolSet;
      int orientation;
      int paletteId;
      byte styleFlag;
      String fontName;
      byte[] signature = new byte[32];

      FontStyle() {
      }
}
