/*
 * Groups the layout, render, selection, marker and palette states of one context. The constructor
 * creates each of them fresh, and parent links an enclosing context, which is null at first.
 */
package com.quanelix.office;

class DocContext
{
  FontSettings layout;

  RenderState render;
  Selection selection;
  TextSettings marker;

  PaletteState document;

  DocContext parent;

  DocContext()
  {
    this.layout = new FontSettings();

    this.render = new RenderState();

    this.selection = new Selection();
    this.marker = new TextSettings();

    this.document = new PaletteState();
    this.parent = null;
  }
}
