/*
 * View state for rendering: origin, offsets, scroll, zoom, dpi, flips, a span position and a
 * 256-entry palette. It has three constructors: one with defaults, one that deep-copies another
 * state, and one that derives dpi, the span end and several flags from an OfficeRenderer.
 */
package com.quanelix.office;

class RenderState
{
  int originX;
  int originY;
  int offsetX;
  int offsetY;
  int scrollX;
  int scrollY;
  int zoom;
  int dpi;
  boolean flipX;
  boolean flipY;
  SpanPosition position;

  int state;

  PaletteEntry[] palette;
  int count;
  boolean visible;
  boolean locked;
  int mode;

  RenderState()
  {
    this.originX = 0;
    this.originY = 0;
    this.offsetX = 0;
    this.offsetY = 0;
    this.scrollX = 0;
    this.scrollY = 0;
    // Defaults are zoom 1 and dpi 50, and every palette entry is a new black PaletteEntry.
    this.zoom = 1;
    this.dpi = 50;

    this.flipX = false;
    this.flipY = false;

    this.position = new SpanPosition();

    this.state = 0;

    this.palette = new PaletteEntry[256];
    for (int i = 0; i < 256; i++) {
      this.palette[i] = new PaletteEntry();
    }

    this.count = 0;
    this.visible = false;
    this.locked = false;
    this.mode = 0;
  }

  /**
   * Copies every field. The palette array is new, so replacing an entry in one state leaves the
   * other unchanged.
   */
  RenderState(RenderState a_que)
  {
    this.originX = a_que.originX;

    this.originY = a_que.originY;

    this.offsetX = a_que.offsetX;

    this.offsetY = a_que.offsetY;

    this.scrollX = a_que.scrollX;

    this.scrollY = a_que.scrollY;

    this.zoom = a_que.zoom;

    this.dpi = a_que.dpi;

    this.flipX = a_que.flipX;


    this.flipY = a_que.flipY;


    // SpanPosition and every palette entry are copied into new objects; sharing them would let edits
    // leak between states.
    this.position = new SpanPosition(a_que.position);

    this.state = a_que.state;

    this.palette = new PaletteEntry[256];

    for (int i = 0; i < 256; i++) {
      this.palette[i] = new PaletteEntry(a_que.palette[i]);
    }

    this.count = a_que.count;

    this.visible = a_que.visible;

    this.locked = a_que.locked;

    this.mode = a_que.mode;
  }

  /**
   * Offsets, scroll and flips are reset, and the palette is a fresh black set rather than a copy.
   * count, visible, locked and mode come from the renderer's current render state.
   */
  RenderState(OfficeRenderer a_context)
  {
    this.originX = 0;
    this.originY = 0;
    this.offsetX = 0;
    this.offsetY = 0;
    this.scrollX = 0;
    this.scrollY = 0;
    this.zoom = 1;

    // Scales the renderer's dpi by 240/1440, that is by 1/6, and rounds to the nearest int. For
    // 300 this gives 72000 / 1440 = 50, plus 0.5 truncated to 50, which matches the default. For
    // 96 it gives 16.
    this.dpi = ((int)(a_context.state.dpi * 20.0D * 12.0D / 1440.0D + 0.5D));

    this.flipX = false;

    this.flipY = false;

    this.position = new SpanPosition();

    this.position.start.x = 0;

    // The end takes its x from the selection's y and its y from the selection's x.
    this.position.end.x = a_context.context.selection.bounds.y;

    this.position.end.y = a_context.context.selection.bounds.x;

    this.state = 0;

    this.palette = new PaletteEntry[256];

    for (int i = 0; i < 256; i++) {
      this.palette[i] = new PaletteEntry();
    }

    this.count = a_context.context.render.count;

    this.visible = a_context.context.render.visible;

    this.locked = a_context.context.render.locked;

    this.mode = a_context.context.render.mode;
  }
}
