/*
 * Holds header fields, two payloads, three state objects and nine Chunk slots; copy makes a mostly
 * deep duplicate, and clone forwards to it.
 */
package com.quanelix.office;

class Snapshot
  implements Cloneable
{
  short version;

  byte flagByte;

  short countA;

  short countB;

  byte[] payloadA;

  short countC;

  byte[] payloadB;

  Attributes decodeState = new Attributes();
  RenderState2 pageState = new RenderState2();
  Attributes cellState = new Attributes();
  Chunk[] slots = new Chunk[9];

  public Snapshot()
  {
    // Fills every slot, so none is null on a new instance.
    for (int i = 0; i < this.slots.length; i++)
      this.slots[i] = new Chunk();
  }

  @Override
  public Object clone()
  {
    return copy();
  }

  /**
   * payloadA and payloadB must be non-null, or clone throws NullPointerException. decodeState is
   * not carried over; the copy keeps its own new Attributes. slots is cloned shallowly, so both
   * snapshots share the same Chunk objects.
   */
  public Snapshot copy()
  {
    Snapshot result = new Snapshot();

    result.version = this.version;
    result.flagByte = this.flagByte;
    result.countA = this.countA;
    result.countB = this.countB;
    result.payloadA = this.payloadA.clone();
    result.countC = this.countC;
    result.payloadB = this.payloadB.clone();
    if (this.pageState != null)
    {
      result.pageState = this.pageState.copy();
    }
    if (this.cellState != null)
    {
      result.cellState = this.cellState.copy();
    }

    result.slots = this.slots.clone();

    return result;
  }
}
