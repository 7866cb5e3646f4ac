package com.quanelix.office;

/**
 * The property groups of one drawn shape, each read from the shape's property records, handed to
 * ShapeRenderer.renderShape. Each slot holds one object of its own type, and all start null.
 */
class Bundle
{
  int flipH;
  int flipV;
  // rotation (record 0x004)
  GradientStyle transform;
  // fill (0x180-0x1BF)
  ColorFill fill;
  // line (0x1C0-0x1FF)
  LineStyle line;
  // picture (0x100-0x13F)
  Transform2 picture;
  // geometry: bounds, vertices, segments, adjust values (0x140-0x17F)
  BorderProps geometry;
  // text box (0x080-0x0BF)
  PageGeometry textBox;
  // geometry text (0x0C0-0x0FF)
  ImageProps text;
  // 3D object (0x280-0x2BF)
  ShapeFrame effects;
  // 3D style (0x2C0-0x2FF)
  TextBoxProps effectStyle;
  // shadow, perspective, callout, extrusion, connector and protection groups: not drawn, left null
  Object shadow;
  Object perspective;
  Object callout;
  Object extrusion;
  Object connector;
  Object protection;
  Placeholder slotI;
  EmptyHolder slotO;
}
