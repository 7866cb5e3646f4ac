package com.quanelix.office;

/**
 * An integer corner point of a gradient-filled polygon.
 */
class Vertex
{
  int x;
  int y;
}
