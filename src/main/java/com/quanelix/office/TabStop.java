package com.quanelix.office;

/**
 * An RTF tab stop: position in pixels from the paragraph's left edge, kind (0 left, 1 right as
 * \tqr sets it, 2 centred as \tqc sets it) and leader (1 dots for \tldot, 4 underline for \tlul).
 */
class TabStop
{
  int position;
  int kind;
  int leader;

  TabStop()
  {
  }

  /** Copies the stop by value. */
  TabStop(TabStop stop)
  {
    position = stop.position;
    kind = stop.kind;
    leader = stop.leader;
  }
}
