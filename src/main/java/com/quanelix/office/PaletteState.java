/*
 * Per-document drawing state made of pen and line settings, a transform pair, and 256-slot tables
 * of indices, levels, pens and colour settings, plus a widths table. The no-argument constructor
 * fills the pen and colour tables with new objects and makes every colour white. The copy
 * constructor allocates fresh arrays and rebuilds the pen, each pen slot, each colour and the
 * transform through their copy constructors, so no array is shared with the source.
 */
package com.quanelix.office;

import java.awt.Color;

class PaletteState
{
  boolean enabled;
  byte style;
  int weight;
  int thickness;
  int opacity;
  boolean fill;
  int join;
  short cap;
  int dash;
  boolean antialias;
  ShortPair transform;
  short mask;
  int[] widths;
  short[] indices;
  int limit;
  PenState pen;
  PenState[] pens;
  int[] levels;
  boolean active;
  ColorSettings[] colors;

  PaletteState()
  {
    this.active = false;

    this.enabled = false;

    this.style = 0;

    this.weight = 0;

    this.thickness = 0;

    this.opacity = 0;

    this.fill = false;

    this.join = 0;

    this.cap = 0;

    this.dash = 0;

    this.antialias = false;

    this.transform = new ShortPair();

    this.mask = 0;

    // widths has 257 slots, while the other tables have 256.
    this.widths = new int[257];

    this.indices = new short[256];

    this.limit = 0;

    this.levels = new int[256];

    this.pen = new PenState();

    this.pens = new PenState[256];

    this.colors = new ColorSettings[256];

    // Each slot gets its own PenState and ColorSettings, so changing one pen or colour does not
    // reach another slot.
    for (int i = 0; i < 256; i++)
    {
      this.pens[i] = new PenState();

      this.colors[i] = new ColorSettings(Color.white);
    }
  }

  /**
   * The source and each of its pens and colors entries must be non-null, because every one of them
   * is dereferenced.
   */
  PaletteState(PaletteState a_state)
  {
    this.active = a_state.active;

    this.enabled = a_state.enabled;

    this.style = a_state.style;

    this.weight = a_state.weight;

    this.thickness = a_state.thickness;

    this.opacity = a_state.opacity;

    this.fill = a_state.fill;

    this.join = a_state.join;

    this.cap = a_state.cap;

    this.dash = a_state.dash;

    this.antialias = a_state.antialias;

    this.transform = new ShortPair(a_state.transform);

    this.mask = a_state.mask;

    this.widths = new int[257];

    this.limit = a_state.limit;

    this.indices = new short[256];

    this.levels = new int[256];

    this.colors = new ColorSettings[256];

    this.pens = new PenState[256];

    this.pen = new PenState(a_state.pen);

    // One loop of 256 fills all five tables. Indices, levels and widths are primitives copied
    // directly, while pens and colours go through their copy constructors.
    for (int i = 0; i < 256; i++)
    {
      this.pens[i] = new PenState(a_state.pens[i]);

      this.colors[i] = new ColorSettings(a_state.colors[i]);

      this.indices[i] = a_state.indices[i];

      this.levels[i] = a_state.levels[i];

      this.widths[i] = a_state.widths[i];
    }
  }
}
