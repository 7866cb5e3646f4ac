package com.quanelix.rastermaster;

/**
 * One state of the JBIG2 MQ arithmetic decoder: the LPS probability estimate and the values to
 * XOR into a context byte (bit 7 = MPS, bits 0-6 = state index) after an MPS or an LPS.
 */
class ArithQeEntry
{
  int qe;
  /**
   * XORed into the context byte; with bit 7 set it also flips the MPS.
   */
  byte mpsXor;
  byte lpsXor;

  public ArithQeEntry(int qe, byte mpsXor, byte lpsXor)
    {
      this.qe = qe;
      this.mpsXor = mpsXor;
      this.lpsXor = lpsXor;
    }
}
