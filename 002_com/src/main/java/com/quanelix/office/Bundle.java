package com.quanelix.office;

/**
 * Each slot holds one object of its own type, and all start null.
 */
class Bundle
{
  int countA;
  int countB;
  GradientStyle slotV;
  ColorFill slotL;
  LineStyle slotQ;
  PdfPageData slotS;
  XrefEntry slotU;
  ImageInfo slotN;
  Transform2 slotH;
  GlyphMetrics slotM;
  DibRender slotR;
  ShapeFrame slotF;
  TextBoxProps slotG;
  FontOutput slotT;
  Placeholder slotI;
  EmptyHolder slotO;
}
