package com.quanelix.rastermaster;

class PageSet
{
  int width;
  int height;
  HuffmanLine[] pages;

  public PageSet(int width,int height,HuffmanLine[] pages)
    {
      this.width = width;
      this.height = height;
      this.pages = pages;
    }
}
