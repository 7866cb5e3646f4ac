/*
 * Compresses and decompresses bi-level raster planes with an adaptive binary arithmetic coder,
 * splitting each image into horizontal stripes, resolution layers and planes. For encoding,
 * setupEncode fills an EncodeState, and prepareEncode checks the options and writes a 20-byte
 * header, plus an optional packed 1728-byte prediction table. prepareEncode then walks stripes,
 * layers and planes in the nesting given by orderTable and calls encodeResolution for each. That
 * method halves images with encodeLowres, codes stripes through encodeStripe into ByteChain lists
 * and sends them to the file with writeChain. For decoding, jbg_dec_init and jbg_dec_maxsize
 * prepare a JBG_DEC_STATE, and jbg_dec_in takes input in chunks of any size, parsing the header,
 * the table and marker segments. It hands entropy-coded bytes to decodeData, which can stop
 * mid-line and resume from the registers stored by saveState; jbg_dec_getimage then returns a
 * finished plane buffer.
 */
package com.quanelix.rastermaster;

import Snow.SnbdFileio;

/**
 * Compression and decompression library for bi-level image data.
 */
public class jbig {

  public static final String JBG_VERSION = "0.9";
  /* nominal output buffer size */
  public static final int JBG_BUFSIZE = 4000;
  /* maximum number of AT moves */
  public static final int JBG_ATMOVES_MAX = 64;
  /**
   * progression order bits: ****************
   */
  /* layers are ordered from high to low resolution */
  public static final int JBG_HITOLO = (1 << 3);
  /**
   * The low three bits of the order byte (SEQ, ILEAVE, SMID) index orderTable, and jbg_dec_in
   * rejects SEQ or HITOLO when a header covers more than one layer; prepareEncode reverses the
   * layer loop when HITOLO (tested as 8) is set.
   */
  public static final int JBG_SEQ = (1 << 2);
  public static final int JBG_ILEAVE = (1 << 1);
  public static final int JBG_SMID = (1 << 0);
  /**
   * option bits: *********************
   */
  /* two-line template */
  public static final int JBG_LRLTWO = 0x40;
  /* image height may be changed by a NEWLEN marker */
  public static final int JBG_VLENGTH = 0x20;
  /* typical prediction for differential layers */
  public static final int JBG_TPDON = 0x10;
  /* typical prediction for the lowest resolution layer */
  public static final int JBG_TPBON = 0x08;
  /* deterministic prediction */
  public static final int JBG_DPON = 0x04;
  /* private deterministic prediction table */
  public static final int JBG_DPPRIV = 0x02;
  public static final int JBG_DPLAST = 0x01;
  /* delay AT moves to the end of the stripe */
  public static final int JBG_DELAY_AT = 0x100;

  /**
   * *   Return Codes and Error Codes   *
   * ****************************
   */
  /* okay */
  public static final int JBG_EOK = 0x00;
  /* okay, decoding interrupted */
  public static final int JBG_EOK_INTR = 0x01;
  /* need more input data */
  public static final int JBG_EAGAIN = 0x02;
  /* memory allocation error */
  public static final int JBG_ENOMEM = 0x03;
  /* abort marker found */
  public static final int JBG_EABORT = 0x04;
  /* unknown/invalid marker sequence */
  public static final int JBG_EMARKER = 0x05;
  /* invalid resolution progression */
  public static final int JBG_ENOCONT = 0x06;
  /* invalid/inconsistent arguments */
  public static final int JBG_EINVAL = 0x07;
  /* valid, but unimplemented feature */
  public static final int JBG_EIMPL = 0x08;

  /**
   * language codes in JBIG marker
   */
  public static final int JBG_EN = 0;
  public static final int JBG_DE_8859_1 = 1;
  public static final int JBG_DE_UTF_8 = 2;
  /**
   * prepareEncode clamps maxMoves to this value before writing it into header byte 16.
   */
  public static final int MX_MAX = 23;
  /**
   * TPB2CX and TPB3CX are the contexts of the typical-prediction bit for the two-line and
   * three-line templates, and TPDCX is the one for differential layers; encodeStripe and
   * decodeData use the same numbers as literals.
   */
  public static final int TPB2CX = 0x0195;
  public static final int TPB3CX = 0x00e5;
  public static final int TPDCX = 0x0c3f;
  /**
   * jbg_dec_in recognises a marker by a 0xff byte followed by one of these codes; MARKER_STUFF
   * marks a 0xff byte that belongs to the coded data.
   */
  public static final int MARKER_STUFF = 0x00;
  public static final int MARKER_RESERVE = 0x01;
  public static final int MARKER_SDNORM = 0x02;
  public static final int MARKER_SDRST = 0x03;
  public static final int MARKER_ABORT = 0x04;
  public static final int MARKER_NEWLEN = 0x05;
  public static final int MARKER_ATMOVE = 0x06;
  public static final int MARKER_COMMENT = 0x07;
  public static final int MARKER_ESC = 0xff;
  /**
   * Indices into the three-slot position arrays (hpl, hpm, hpr, pos), selecting the stripe, layer
   * or plane dimension.
   */
  public static final int STRIPE = 0;
  public static final int LAYER = 1;
  public static final int PLANE = 2;
  /**
   * nesting order of stripe, layer and plane loops for each order value
   */
  private static int[][] orderTable = {{PLANE, LAYER, STRIPE}, // 0x00
      { -1, -1, -1}, // 0x01
      {PLANE, STRIPE, LAYER}, // 0x02
      {LAYER, STRIPE, PLANE}, // 0x03
      {STRIPE, PLANE, LAYER}, // 0x04
      {LAYER, PLANE, STRIPE}, // 0x05
      {STRIPE, LAYER, PLANE}, // 0x06
      { -1, -1, -1} // 0x07
  };
  public static final int NEMSG = 9;
  public static final int NEMSG_LANG = 3;

  /*
   * begin an encoding process, internal function
   */
  private static void initEncoder(ArithEncoder enc, int initClean) {
    // A zero initClean clears all 4096 context bytes; any other value keeps the learned
    // probability states, which encodeStripe uses for every stripe after the first.
    if (initClean == 0) {
      for (int i = 0; i < 4096; i++) {
        enc.buf[i] = 0;
      }
    }
    enc.bytesWritten = 0;
    // bitOffset serves as the interval size register and starts at 0x10000, and bytesWritten
    // serves as the low end of the interval. flushCount counts the shifts left before the first
    // output byte. A negative totalLength means no byte is buffered yet.
    enc.bitOffset = 0x10000;
    enc.outCount = 0;
    enc.flushCount = 11;
    enc.totalLength = -1;
  }

  /*
   * flush done at end of encoding
   */
  private static void flushEncoder(ArithEncoder enc) {
    long temp;
    // Picks a code value inside the final interval that has as many trailing zero bits as
    // possible. It rounds low + range - 1 down to a multiple of 0x10000 and adds 0x8000 if that
    // falls below low. Example: low 0x12345 and range 0x9000 give 0x1B344, which rounds to
    // 0x10000; that is below low, so the value becomes 0x18000.
    if ((temp = (enc.bitOffset - 1 + enc.bytesWritten) & 0xffff0000L) < enc.bytesWritten) {
      enc.bytesWritten = temp + 0x8000;
    } else {
      enc.bytesWritten = temp;
    }
    // Shifting by the shifts still owed lines up the next output byte with bits 19 to 26, as
    // during renormalization in encodeBit.
    enc.bytesWritten <<= enc.flushCount;
    enc.bytesWritten &= 0xffffffffL;
    // Bits above bit 26 mean a carry: the buffered byte goes out increased by one, and the pending
    // 0xff bytes become 0x00.
    if ((enc.bytesWritten & 0xf8000000L) != 0) {
      if (enc.totalLength >= 0) {
        ArithEncoder.writeByte((int) enc.totalLength + 1, ByteChain.obtain());
        if (enc.totalLength + 1 == 0xff) {
          ArithEncoder.writeByte(0x00, ByteChain.obtain());
        }
      }
      if ((enc.bytesWritten & 0x7fff800L) != 0) {
        while (enc.outCount > 0) {
          ArithEncoder.writeByte(0x00, ByteChain.obtain());
          --enc.outCount;
        }
      }
    } else {
      // Without a carry, the buffered byte is written as is, and each pending 0xff is followed by
      // a stuffed 0x00 so the decoder does not read it as a marker.
      if (enc.totalLength >= 0) {
        ArithEncoder.writeByte((int) enc.totalLength, ByteChain.obtain());
      }
      while (enc.outCount > 0) {
        ArithEncoder.writeByte(0xff, ByteChain.obtain());
        ArithEncoder.writeByte(0x00, ByteChain.obtain());
        --enc.outCount;
      }
    }
    // Writes at most two more bytes taken from the aligned value, each followed by 0x00 when it
    // equals 0xff; trimChain later removes trailing zero bytes.
    if ((enc.bytesWritten & 0x7fff800L) != 0) {
      ArithEncoder.writeByte((int) (enc.bytesWritten >> 19) & 0xff, ByteChain.obtain());
      if (((enc.bytesWritten >> 19) & 0xff) == 0xff) {
        ArithEncoder.writeByte(0x00, ByteChain.obtain());
      }
      if ((enc.bytesWritten & 0x7f800L) != 0) {
        ArithEncoder.writeByte((int) (enc.bytesWritten >> 11) & 0xff, ByteChain.obtain());
        if (((enc.bytesWritten >> 11) & 0xff) == 0xff) {
          ArithEncoder.writeByte(0x00, ByteChain.obtain());
        }
      }
    }
  }

  /*
   * internal consistency check
   */
  private static void check(boolean z) {
    // Throws an Error instead of returning a code, so a failed internal check stops the encode or
    // decode at once.
    if (!z) {
      throw new Error("Assertion failure!  (condition is false)");
    }
  }

  /*
   * arithmetically encode one pixel, internal function
   */
  private static void encodeBit(ArithEncoder enc, long cx, long pix) {
    // Contexts must fit the 4096-byte table; in each byte the low 7 bits hold the probability
    // state (0 to 112) and bit 7 holds the more probable symbol.
    check(cx >= 0 && cx < 4096);
    byte[] buf = enc.buf;
    long index = enc.bufPos + cx;
    int state = (buf[(int) index] & 0xff) & 0x7f;
    check(state >= 0 && state < 113);
    int pseq = QeTable.values[state];
    // Moving pix to bit 7 and xoring it with the context byte is nonzero when the pixel differs
    // from the stored more probable symbol, which selects the less-probable-symbol path.
    if ((((pix << 7) ^ (enc.buf[(int) cx] & 0xff)) & 0x80L) != 0) {
      // After the interval shrinks by the state's Qe value, a remainder of at least Qe triggers a
      // conditional exchange: low moves past the remainder, and the interval becomes Qe.
      if ((enc.bitOffset -= pseq) >= pseq) {
        enc.bytesWritten += enc.bitOffset;
        enc.bitOffset = pseq;
      }
      // Keeps the symbol bit and xors in the table entry, which sets the next state and can flip
      // the more probable symbol.
      buf[(int) index] &= 0x80;
      buf[(int) index] ^= MpsXorTable.values[state];
    } else {
      // On the more-probable path, an interval still at 0x8000 or more needs no renormalization,
      // and the state stays unchanged.
      if (((enc.bitOffset -= pseq) & 0xffff8000L) != 0) {
        return;
      }

      // If the remainder fell below Qe, the roles swap, and the encoder codes the upper part of
      // the interval, as in the LPS exchange.
      if (enc.bitOffset < pseq) {
        enc.bytesWritten += enc.bitOffset;
        enc.bitOffset = pseq;
      }
      buf[(int) index] &= 0x80;
      buf[(int) index] |= MpsOrTable.values[state];
    }
    /* renormalization */
    do {
      // Each doubling moves one bit of low toward the output. After 8 shifts (11 for the first
      // byte), bits 19 to 26 hold a complete byte, and bit 27 holds a possible carry.
      enc.bitOffset <<= 1;
      enc.bytesWritten <<= 1;
      enc.bytesWritten &= 0xffffffffL;
      --enc.flushCount;
      if (enc.flushCount == 0) {
        long temp = enc.bytesWritten >> 19;
        // With a carry, the buffered byte is increased and written, and every pending 0xff becomes
        // 0x00. The new byte is buffered, and the check requires that it is not 0xff.
        if ((temp & 0xffffff00L) != 0) {
          /* carry into the buffered byte */
          if (enc.totalLength >= 0) {
            enc.totalLength += 1;
            ArithEncoder.writeByte((int) enc.totalLength, ByteChain.obtain());
            if ((enc.totalLength & 0xff) == 0xff) {
              ArithEncoder.writeByte(0x00, ByteChain.obtain());
            }
          }
          while (enc.outCount > 0) {
            ArithEncoder.writeByte(0x00, ByteChain.obtain());
            --enc.outCount;
          }
          enc.totalLength = temp & 0xff;
          check(enc.totalLength != 0xff);
        } else if (temp == 0xff) {
          ++enc.outCount;
        } else {
          // A byte without a carry releases the buffered byte and every pending 0xff, each
          // followed by a stuffed 0x00, and then becomes the buffered byte itself.
          if (enc.totalLength >= 0) {
            ArithEncoder.writeByte((int) enc.totalLength, ByteChain.obtain());
          }
          while (enc.outCount > 0) {
            ArithEncoder.writeByte(0xff, ByteChain.obtain());
            ArithEncoder.writeByte(0x00, ByteChain.obtain());
            --enc.outCount;
          }
          enc.totalLength = temp;
        }
        // Keeps only the 19 bits below the byte just emitted, and the next byte needs 8 more
        // shifts.
        enc.bytesWritten &= 0x7ffff;
        enc.flushCount = 8;
      }
    } // end do
    while (enc.bitOffset < 0x8000);
  }

  /*
   * initialize a decoding process, internal function
   */
  private static void initDecoder(ArithDecoder dec, int initClean) {
    // As in initEncoder, a zero initClean resets every context state; other values keep the
    // statistics of the previous stripe.
    if (initClean == 0) {
      for (int i = 0; i < 4096; i++) {
        dec.contexts[i] = 0;
      }
    }
    dec.code = 0;
    // Setting range to 1 with needFill set makes the first decodeBit shift 16 times until range
    // reaches 0x10000. This pulls in two input bytes before any symbol is decoded.
    dec.range = 0x00000001;
    dec.bitCount = 0;
    dec.markerState = 0;
    dec.needFill = 1;
  }

  /*
   * arithmetically decode one pixel, internal function
   */
  private static int decodeBit(ArithDecoder dec, int cx) {
    /* fill code register */
    while (dec.range < 0x8000 || dec.needFill != 0) {
      // A new byte is read only when the bit buffer is empty and no marker has been reached; after
      // a marker the loop keeps shifting zeros into code, matching the zero bytes trimChain
      // removed on the encoding side.
      if (dec.bitCount < 1 && dec.markerState != 1) {
        // markerState 2 (input exhausted) and 3 (0xff as the last available byte) make the method
        // return -1; callers test markerState, save their registers and return, so the next chunk
        // can resume.
        if (dec.pos >= dec.dataEnd) {
          dec.markerState = 2;
          return -1;
        }
        if ((dec.data[dec.pos] & 0xff) == 0xff) {
          if (dec.pos + 1 >= dec.dataEnd) {
            dec.markerState = 3;
            return -1;
          }
          if ((dec.data[dec.pos + 1] & 0xff) == 0x00) {
            // A 0xff followed by 0x00 is stuffed data: it contributes 0xff, and both bytes are
            // consumed.
            dec.code |= 0xffL << (8 - dec.bitCount);
            dec.bitCount += 8;
            dec.pos += 2;
            dec.markerState = 0;
          } else {
            // A 0xff followed by anything else starts a marker, so the position stays at the 0xff
            // for jbg_dec_in to parse.
            dec.markerState = 1;
          }
        } else {
          dec.code |= ((long) (dec.data[dec.pos++] & 0xff)) << (8 - dec.bitCount);
          dec.bitCount += 8;
          dec.markerState = 0;
        }
      }
      dec.code <<= 1;
      dec.range <<= 1;
      dec.bitCount -= 1;
      // Reaching 0x10000 ends the initial fill; after that the loop only runs while range is below
      // 0x8000, so renormalization left over from the previous symbol happens at the start of the
      // next call.
      if (dec.range == 0x10000) {
        dec.needFill = 0;
      }
    } // end while

    byte[] ctx = dec.contexts;
    int index = dec.ctxBase + cx;
    int state = (ctx[index] & 0xff) & 0x7f;
    check(state < 113);
    int pseq = QeTable.values[state];
    int pix;
    // The top bits of code are compared with the interval left after removing Qe; values below it
    // decode the more probable symbol.
    if (dec.code >> 16 < (dec.range -= pseq)) {
      /* decode MPS */
      if ((dec.range & 0xffff8000L) != 0) {
        return (ctx[index] & 0xff) >> 7;
      }
      if (dec.range < pseq) {
        /* * MPS_EXCHANGE */
        pix = 1 - ((ctx[index] & 0xff) >> 7);
        ctx[index] &= 0x80;
        ctx[index] ^= MpsXorTable.values[state];
      } else {
        pix = (ctx[index] & 0xff) >> 7;
        ctx[index] &= 0x80;
        ctx[index] |= MpsOrTable.values[state];
      }
    } else {
      /* decode LPS */
      if (dec.range < pseq) {
        /* * LPS_EXCHANGE */
        dec.code -= dec.range << 16;
        dec.range = pseq;
        pix = (ctx[index] & 0xff) >> 7;
        ctx[index] &= 0x80;
        ctx[index] |= MpsOrTable.values[state];
      } else {
        dec.code -= dec.range << 16;
        dec.range = pseq;
        pix = 1 - ((ctx[index] & 0xff) >> 7);
        ctx[index] &= 0x80;
        ctx[index] ^= MpsXorTable.values[state];
      }
    }
    return pix;
  }

  /*
   * allocate new chain element with maximum capacity
   */
  private static ByteChain allocChain(ByteChain prior) {
    ByteChain new_chain;
    // A given element is reused, and its next link is cut, so any elements that followed it are no
    // longer reachable through it.
    if (prior != null) {
      new_chain = prior;
      new_chain.next = null;
    } else {
      new_chain = new ByteChain();
    }
    new_chain.used = 0;
    new_chain.prev = new_chain.next = null;
    // The head's last field points at the tail; a lone element is its own tail, which putByte and
    // linkChain rely on.
    new_chain.last = new_chain;
    return new_chain;
  }

  /*
   * deallocate a complete chain
   */
  private static void freeChain(ByteChain chain) {
    // Walks the next links to the end; the elements are left for the garbage collector once
    // nothing else refers to them.
    while (chain != null) {
      ByteChain next = chain.next;
      chain = null;
      chain = next;
    }
  }

  /*
   * add a byte to the end of a chain, enlarging if necessary
   */
  private static void putByte(int b, ByteChain chain) {
    ByteChain last = chain.last;
    // Bytes go into the tail element until it holds 3999, and then a fresh element is linked and
    // the head's last pointer moves to it.
    if (last.used < 4000 - 1) {
      last.data[last.used++] = (byte) b;
    } else {
      last.next = allocChain((ByteChain) null);
      last.next.prev = last;
      last.next.data[last.next.used++] = (byte) b;
      chain.last = last.next;
    }
  }

  /*
   * trim a chain
   */
  private static void trimChain(ByteChain prior) {
    while (true) {
      ByteChain last = prior.last;
      // Trailing zero bytes are dropped because the decoder shifts in zeros once it meets the
      // following marker, so they would decode the same.
      while (last.used != 0 && (last.data[last.used - 1] & 0xff) == 0x00) {
        last.used--;
      }
      // A tail element emptied by trimming is unlinked, unless it is the head, and trimming
      // continues in the element before it.
      if (last.prev != null && last.used == 0) {
        prior.last.next = null;
        prior.last = last.prev;
      } else {
        break;
      }
    }
    // A trailing 0xff would combine with the next marker byte, so a 0x00 is appended to mark it as
    // data.
    if (prior.last.used != 0 && (prior.last.data[prior.last.used - 1] & 0xff) == 0xff) {
      putByte(0x00, prior);
    }
  }

  /*
   * append new chain to old one
   */
  private static void linkChain(ByteChain prior, ByteChain chain) {
    // Links the second chain after the first chain's tail and takes its tail as the new tail;
    // chain.last must be set on the head of the appended chain.
    prior.last.next = chain;
    prior.last.next.prev = prior.last;
    prior.last = prior.last.next.last;
  }

  /*
   * write all buffers in chain
   */
  private static void writeChain(ByteChain chain, SnbdFileio file) {
    while (chain != null) {
      // Writes only the used bytes of each element, and cuts each next link as it goes, so the
      // chain is consumed.
      jbg_save.writeData(chain.data, chain.used, file);
      ByteChain next = chain.next;
      chain.next = null;
      chain = next;
    }
  }

  /*
   * ceil (x / 2**order)
   */
  private static int ceilShift(int in, int order) {
    // Example: in 13 and order 2 give 13 >> 2 = 3, plus 1 because the low bits 13 & 3 = 1 are
    // nonzero, so 4; order 0 returns in unchanged.
    return (((in) >> (order)) + (((in) & ((1 << (order)) - 1)) != 0 ? 1 : 0));
  }

  /**
   * p1 is the width, p2 the height, p3 the plane count and p4 the packed pixel bytes of plane 0.
   * With layers fixed at 0, only the full-resolution layer is coded.
   */
  static void setupEncode(EncodeState s, int p1, int p2, int p3, byte[] p4, SnbdFileio file) {
    /* general parameters */
    s.width = p1;
    s.height = p2;
    s.planes = p3;
    s.file = file;
    s.layers = 0;
    s.lowestLayer = 0;
    s.highestLayer = s.layers;
    // The stripe height aims at about 35 stripes, capped so a stripe spans at most 128
    // full-resolution lines and at least 2. Example: height 1000 gives 28, and height 10000 gives
    // 285, which the loop lowers to 128.
    s.stripeHeight = ceilShift(s.height, s.layers) / 35;
    while ((s.stripeHeight << s.layers) > 128) {
      --s.stripeHeight;
    }
    if (s.stripeHeight < 2) {
      s.stripeHeight = 2;
    }
    s.maxMoves = 8;
    s.reserved = 0;
    // Order 3 selects layers outermost, then stripes, then planes through orderTable; flags 28
    // turn on both typical predictions (16 and 8) and deterministic prediction (4).
    s.options = 3;
    s.flags = 28;
    s.template = DefaultTemplate.template;
    s.pixelTable = PixelTable.values;
    /* private state - status of this image */
    s.currentTile = 0;
    s.tileBuffers[0][0] = p4;
    s.tileBuffers[1] = new byte[p3][];
    // Sizes the second tile for a half-resolution image, with lines rounded up to whole bytes.
    // Example: width 100 and height 60 give 50 columns, so 7 bytes per line, times 30 lines, 210
    // bytes.
    int bytesPerLine = ((ceilShift(p1, 1) - 1) | 7) + 1;
    int lines = ceilShift(p2, 1);
    int bufferSize = (bytesPerLine >> 3) * lines;
    for (int i = 0; i < s.planes; i++) {
      s.tileBuffers[1][i] = new byte[bufferSize];
    }
    s.currentBlock = null;
    s.writers = new ArithEncoder[s.planes];
    for (int i = 0; i < s.planes; i++) {
      s.writers[i] = new ArithEncoder();
    }
    s.offsets = new int[s.planes];
    bytesPerLine = ceilShift(p1, 1);
    // One scratch entry per pair of columns; the value 2 makes the skip test in encodeStripe code
    // every pair.
    s.scratch = new byte[bytesPerLine];
    int i = 0;
    while (i < bytesPerLine) {
      s.scratch[i++] = 2;
    }
    s.blockChain = null;
  }

  static void encodeStripe(EncodeState s, int stripe, int layer, int plane) {
    int[] histogram1 = new int[24];
    long lineAt = -1;
    /* do not encode stripes already encoded in some previous pass */
    if (s.blockChain[stripe][layer][plane] != null) {
      return;
    }
    // Stripe height doubles with each layer above 0, and columns and rows are this layer's image
    // size; line counts rows from the top of the layer.
    int stripeHeight = s.stripeHeight << layer;
    int stripeHeight2 = stripeHeight >> 1;
    long line = stripe * stripeHeight;
    int columns = ceilShift(s.width, s.layers - layer);
    int rows = ceilShift(s.height, s.layers - layer);
    int columns2 = ceilShift(columns, 1);
    int rows2 = ceilShift(rows, 1);
    int bytesPerLine = (((columns - 1) | 7) + 1) >> 3;
    int v1BytesPerLine = (((columns2 - 1) | 7) + 1) >> 3;
    // line0 is the layer being coded in the current tile, and line1 and line2 point to the two
    // rows of the next lower resolution in the other tile, used by differential layers.
    byte[] line0 = s.tileBuffers[s.currentTile][plane];
    int line0Offset = stripe * stripeHeight * bytesPerLine;
    byte[] line1 = s.tileBuffers[1 - s.currentTile][plane];
    int line1Offset = stripe * stripeHeight2 * v1BytesPerLine;
    byte[] line2 = line1;
    int line2Offset = line1Offset + v1BytesPerLine;
    ArithEncoder e = s.writers[s.writerBase + plane];
    // Only stripe 0 clears the contexts, so the statistics carry on from stripe to stripe of the
    // same layer and plane.
    initEncoder(e, stripe != 0 ? 1 : 0);
    s.blockChain[stripe][layer][plane] = allocChain((ByteChain) null);
    // The fresh chain becomes both this stripe's slot in blockChain and the encoder's output
    // target.
    e.chunk = s.blockChain[stripe][layer][plane];
    long histogram1Sum = 0;
    /* clear change histogram */
    for (int i = 0; i <= s.maxMoves; i++) {
      histogram1[i] = 0;
    }
    if (stripe == 0) {
      s.offsets[plane] = 0;
    }
    int atOffset = -1;
    // A maxMoves of zero disables the adaptive template search from the start.
    boolean isEven = s.maxMoves == 0;
    /* skipping of low resolution blocks is not enabled */
    int skipLow = 0;
    /*
     * are the last lines of the previous stripe identical to the lines before them?
     */
    int ident;
    // Seeds the typical-prediction state. It holds 1 when the last line of the previous stripe
    // equals the line before it, or equals zero when no such line exists, and stripe 0 starts at
    // 0.
    if (stripe == 0) {
      ident = 0;
    } else {
      ident = 1;
      int pos = line0Offset - bytesPerLine;
      if (line > 1) {
        int prevPos = pos - bytesPerLine;
        while (pos < line0Offset
            && (ident = (line0[pos++] == line0[prevPos++]) ? 1 : 0) != 0) {
        }
      } else {
        while (pos < line0Offset && (ident = (line0[pos++] == 0) ? 1 : 0) != 0) {
        }
      }
    }
    if (layer == 0) {
      for (long y = 0; y < stripeHeight && line < rows; ++y, ++line) {
        /* enough pixels counted to choose an AT pixel? */
        if (!isEven && histogram1Sum > 2048) {
          long minCount = 4294967295L;
          long maxCount = 0;
          int best = 0;
          /* find maximum in change histogram */
          for (int i = ((s.flags & 0x40) != 0) ? 5 : 3; i <= s.maxMoves; i++) {
            if (histogram1[i] > maxCount) {
              maxCount = histogram1[i];
            }
            if (histogram1[i] < minCount) {
              minCount = histogram1[i];
            }
            if (histogram1[i] > histogram1[best]) {
              best = i;
            }
          }
          long lowest = (histogram1[0] < minCount) ? histogram1[0] : minCount;
          long highest = (histogram1[0] > maxCount) ? histogram1[0] : maxCount;
          /* check, if the maximum is far enough away from its neighbours */
          if ((histogram1Sum - maxCount < (histogram1Sum >> 3))
              && (maxCount - histogram1[s.offsets[plane]] > histogram1Sum - maxCount)
              && (maxCount - histogram1[s.offsets[plane]] > (histogram1Sum >> 4))
              && (maxCount - (histogram1Sum - histogram1[s.offsets[plane]]) > histogram1Sum - maxCount)
              && (maxCount - (histogram1Sum - histogram1[s.offsets[plane]]) > (histogram1Sum >> 4))
              && (maxCount - minCount > (histogram1Sum >> 2))
              && (s.offsets[plane] != 0 || highest - lowest > (histogram1Sum >> 3))) {
            atOffset = best;
            // Without the delay flag (0x100), the new offset applies from line y onward, and
            // lineAt records that line for the marker built after coding; with the flag, the
            // change waits until the stripe is finished.
            if ((s.flags & 0x100) == 0) {
              lineAt = y;
              s.offsets[plane] = atOffset;
            }
          }
          isEven = true;
        }
        /* typical prediction: is this line identical to the previous one? */
        if ((s.flags & 8) != 0) {
          int same = 1;
          int pos = line0Offset;
          if (line > 0) {
            int prevPos = line0Offset - bytesPerLine;
            while (prevPos < line0Offset
                && (same = (line0[pos++] == line0[prevPos++]) ? 1 : 0) != 0) {
            }
          } else {
            while (pos < line0Offset + bytesPerLine
                && (same = (line0[pos++] == 0) ? 1 : 0) != 0) {
            }
          }
          // Codes 1 when the line's typical status matches the previous line's, then remembers it.
          // A typical line is skipped without coding its pixels.
          encodeBit(e, ((s.flags & 0x40) != 0) ? 0x195 : 0xe5, same == ident ? 1 : 0);
          ident = same;
          if (same != 0) {
            line0Offset += bytesPerLine;
            continue;
          }
        }
        /* initialize AC context */
        long above2 = 0;
        long above1 = 0;
        long current = 0;
        if (line > 0) {
          above1 = (line0[line0Offset - bytesPerLine] & 0xffL) << 8;
        }
        if (line > 1) {
          above2 = (line0[line0Offset - bytesPerLine - bytesPerLine] & 0xffL) << 8;
        }
        /* perform coding */
        long column = 0;
        while (column < columns) {
          current |= line0[line0Offset] & 0xffL;
          // The byte ahead is fetched only while another byte exists in the line, so the read
          // never passes the end of the line.
          if (column < bytesPerLine * 8 - 8 && line > 0) {
            above1 |= line0[line0Offset - bytesPerLine + 1] & 0xffL;
            if (line > 1) {
              above2 |= line0[line0Offset - bytesPerLine - bytesPerLine + 1] & 0xffL;
            }
          }
          if ((s.flags & 0x40) != 0) {
            do {
              current = (current << 1) & 0xffffffffL;
              above1 = (above1 << 1) & 0xffffffffL;
              above2 = (above2 << 1) & 0xffffffffL;
              if (s.offsets[plane] != 0) {
                // Two-line template: five bits from the line above, one adaptive-template pixel
                // taken at the chosen offset, and four previous pixels form a 10-bit context;
                // without an offset the sixth bit comes from the line above.
                encodeBit(e, ((above1 >> 10) & 0x3e0) | ((current >> (4 + s.offsets[plane])) & 0x10)
                    | ((current >> 9) & 0xf), (current >> 8) & 1);
              } else {
                encodeBit(e, ((above1 >> 10) & 0x3f0) | ((current >> 9) & 0xf), (current >> 8) & 1);
              }
              // Counting stops near both line edges, so every compared pixel lies inside the line.
              if (!isEven && column >= s.maxMoves && column < columns - 2) {
                histogram1[0] += (((above1 >> 6) ^ current) & 0x100) == 0 ? 1 : 0;
                for (int i = 5; i <= s.maxMoves; i++) {
                  histogram1[i] += (((current >> i) ^ current) & 0x100) == 0 ? 1 : 0;
                }
                histogram1Sum++;
              }
            } while ((++column & 7) != 0 && column < columns);
          } else {
            do {
              current = (current << 1) & 0xffffffffL;
              above1 = (above1 << 1) & 0xffffffffL;
              above2 = (above2 << 1) & 0xffffffffL;
              if (s.offsets[plane] != 0) {
                // Three-line template: three bits from two lines up, four or five from the line
                // above, the optional adaptive pixel and two previous pixels, again 10 bits.
                encodeBit(e, ((above2 >> 8) & 0x380) | ((above1 >> 12) & 0x78)
                    | ((current >> (6 + s.offsets[plane])) & 0x4) | ((current >> 9) & 0x3), (current >> 8) & 1);
              } else {
                encodeBit(e, ((above2 >> 8) & 0x380) | ((above1 >> 12) & 0x7c) | ((current >> 9) & 0x3),
                    (current >> 8) & 1);
              }
              if (!isEven && column >= s.maxMoves && column < columns - 2) {
                histogram1[0] += (((above1 >> 6) ^ current) & 0x100) == 0 ? 1 : 0;
                for (int i = 3; i <= s.maxMoves; i++) {
                  histogram1[i] += (((current >> i) ^ current) & 0x100) == 0 ? 1 : 0;
                }
                histogram1Sum++;
              }
            } while ((++column & 7) != 0 && column < columns);
          }
          // Moves to the next byte of the current line after up to 8 pixels; a typical line
          // instead skips a whole line at once.
          line0Offset++;
        }
      }
    } else {
      for (long y = 0; y < stripeHeight && line < rows; ++y, ++line) {
        /* enough pixels counted to choose an AT pixel? */
        if (!isEven && histogram1Sum > 2048) {
          // Same offset selection as for layer 0, but candidates always start at 3.
          long minCount = -1;
          long maxCount = 0;
          int best = 0;
          /* find maximum in change histogram */
          for (int i = 3; i <= s.maxMoves; i++) {
            if (histogram1[i] > maxCount) {
              maxCount = histogram1[i];
            }
            if (histogram1[i] < minCount) {
              minCount = histogram1[i];
            }
            if (histogram1[i] > histogram1[best]) {
              best = i;
            }
          }
          long lowest = (histogram1[0] < minCount) ? histogram1[0] : minCount;
          long highest = (histogram1[0] > maxCount) ? histogram1[0] : maxCount;
          /* check, if the maximum is far enough away from its neighbours */
          if ((histogram1Sum - maxCount < (histogram1Sum >> 3))
              && (maxCount - histogram1[s.offsets[plane]] > histogram1Sum - maxCount)
              && (maxCount - histogram1[s.offsets[plane]] > (histogram1Sum >> 4))
              && (maxCount - (histogram1Sum - histogram1[s.offsets[plane]]) > histogram1Sum - maxCount)
              && (maxCount - (histogram1Sum - histogram1[s.offsets[plane]]) > (histogram1Sum >> 4))
              && (maxCount - minCount > (histogram1Sum >> 2))
              && (s.offsets[plane] == 1 || highest - lowest > (histogram1Sum >> 3))) {
            atOffset = best;
            if ((s.flags & 0x100) == 0) {
              lineAt = y;
              s.offsets[plane] = atOffset;
            }
          }
          isEven = true;
        }
        /* have both lines of next lower resolution already been
         * arithmetically coded?
         */
        if ((y >> 1) >= stripeHeight2 - 1 || (line >> 1) >= rows2 - 1) {
          line2 = line1;
        }
        long lowAbove = 0;
        long above2 = 0;
        long above1 = 0;
        long current = 0;
        if (line > 0) {
          above1 = (line0[line0Offset - bytesPerLine] & 0xff) << 8;
        }
        if (line > 1) {
          above2 = (line0[line0Offset - bytesPerLine - bytesPerLine] & 0xff) << 8;
          lowAbove = (line1[line1Offset - v1BytesPerLine] & 0xff) << 8;
        }
        // lowLine and lowNext hold the two low-resolution rows next to the current pair of
        // high-resolution rows, and lowAbove holds the low-resolution row above them.
        long lowLine = (line1[line1Offset] & 0xff) << 8;
        long lowNext = (line2[line2Offset] & 0xff) << 8;
        /* perform arithmetic coding of one line */
        long column = 0;
        while (column < columns) {
          /* copy next byte from next lower resolution lines */
          if (column >> 1 < v1BytesPerLine * 8 - 8) {
            if (line > 1) {
              lowAbove |= line1[line1Offset - v1BytesPerLine + 1] & 0xff;
            }
            lowLine |= line1[line1Offset + 1] & 0xff;
            lowNext |= line2[line2Offset + 1] & 0xff;
          }
          while (true) {
            /* copy next byte from current line */
            current |= line0[line0Offset++] & 0xff;
            if (column < bytesPerLine * 8 - 8 && line > 0) {
              above1 |= line0[line0Offset - bytesPerLine] & 0xff;
              if (line > 1) {
                above2 |= line0[line0Offset - bytesPerLine - bytesPerLine] & 0xff;
              }
            }
            do {
              lowNext <<= 1;
              lowLine <<= 1;
              lowAbove <<= 1;
              // skipLow is always 0 here, so every pair of pixels takes the coding branch.
              if (skipLow != 1 || s.scratch[(int) column >> 1] >= 2) {
                do {
                  current <<= 1;
                  above1 <<= 1;
                  above2 <<= 1;
                  /* deterministic prediction: code this pixel only if necessary */
                  if ((s.flags & 4) == 0 || ((line & 1) == 0
                      ? (column & 1) == 0
                      ? s.template[(int) (((lowAbove >> 16) & 3) | ((lowLine >> 14) & 0xc)
                      | ((current >> 5) & 0x10) | ((above1 >> 10) & 0xe0))] >= 2
                      : s.template[(int) (((lowAbove >> 16) & 3) | ((lowLine >> 14) & 0xc)
                      | ((current >> 5) & 0x30) | ((above1 >> 10) & 0x1c0)) + 256] >= 2
                      : (column & 1) == 0
                      ? s.template[(int) (((lowAbove >> 16) & 3) | ((lowLine >> 14) & 0xc)
                      | ((current >> 5) & 0x10) | ((above1 >> 10) & 0xe0) | ((above2 >> 7) & 0x700)) + 768] >= 2
                      : s.template[(int) (((lowAbove >> 16) & 3) | ((lowLine >> 14) & 0xc)
                      | ((current >> 5) & 0x30) | ((above1 >> 10) & 0x1c0) | ((above2 >> 7) & 0xe00)) + 2816] >= 2)) {
                    int ctx;
                    // The high-resolution part of the context uses the two previous pixels, bits
                    // from the line above, one bit from two lines up, and the adaptive pixel when
                    // an offset is active.
                    if (s.offsets[plane] != 0) {
                      ctx = (int) (((current >> 9) & 3) | ((current >> (4 + s.offsets[plane])) & 0x10)
                          | ((above1 >> 13) & 0xc) | ((above2 >> 11) & 0x20));
                    } else {
                      ctx = (int) (((current >> 9) & 3) | ((above1 >> 13) & 0x1c) | ((above2 >> 11) & 0x20));
                    }
                    int fullCtx;
                    // Odd columns take the low-resolution bits from a different phase and set
                    // 0x400, so the two pixels of a pair use separate contexts; the line parity
                    // added next takes bit 11, keeping the context below 4096.
                    if ((column & 1) != 0) {
                      fullCtx = (int) (ctx | (((lowLine >> 9) & 0xc0) | ((lowNext >> 7) & 0x300) | 0x400));
                    } else {
                      fullCtx = (int) (ctx | (((lowLine >> 10) & 0xc0) | ((lowNext >> 8) & 0x300)));
                    }
                    /* add typical prediction context bit */
                    encodeBit(e, (int) (fullCtx | (line & 1) << 11), (current >> 8) & 1);
                    if (!isEven && column >= s.maxMoves) {
                      histogram1[0] += (((above1 >> 6) ^ current) & 0x100) != 1 ? 1 : 0;
                      for (int i = 3; i <= s.maxMoves; i++) {
                        histogram1[i] += (((current >> i) ^ current) & 0x100) != 1 ? 1 : 0;
                      }
                      histogram1Sum++;
                    }
                  }
                } while ((++column & 1) == 1 && column < columns);
              } else {
                // The skip branch moves the high-resolution registers past a whole pair without
                // coding it.
                current <<= 2;
                above1 <<= 2;
                above2 <<= 2;
                column += 2;
              }
            } while ((column & 7) != 0 && column < columns);
            // Every 16 columns, or at the end of the line, the low-resolution offsets move forward
            // by one byte, matching the byte fetch at the top of the loop.
            if ((column & 0xf) == 0 || column >= columns) {
              line2Offset++;
              line1Offset++;
              break;
            }
          } /* end while */
        }
        /* calculate new offset into lower resolution lines */
        if ((y & 1) == 0) {
          line2Offset -= v1BytesPerLine;
          line1Offset -= v1BytesPerLine;
        }
      }
    }
    /* finish arithmetic encoding */
    flushEncoder(e);
    trimChain(ByteChain.obtain());
    putByte(0xff, ByteChain.obtain());
    putByte(MARKER_SDNORM, ByteChain.obtain());
    /* emit an AT pixel move */
    if (atOffset != -1) {
      // With delayed moves, the new offset applies to the next stripe, and the marker follows the
      // stripe terminator with a zero line number.
      if ((s.flags & 0x100) != 0) {
        s.offsets[plane] = atOffset;
        /* generate a marker segment */
        putByte(0xff, ByteChain.obtain());
        putByte(MARKER_ATMOVE, ByteChain.obtain());
        putByte(0x00, ByteChain.obtain());
        putByte(0x00, ByteChain.obtain());
        putByte(0x00, ByteChain.obtain());
        putByte(0x00, ByteChain.obtain());
        putByte(s.offsets[plane], ByteChain.obtain());
        putByte(0x00, ByteChain.obtain());
      } else {
        // Otherwise an 8-byte ATMOVE segment is built: the 32-bit line number (big-endian), the
        // offset and a zero. It is placed ahead of the stripe data, so jbg_dec_in records the move
        // before decoding the lines it affects.
        ByteChain chain = allocChain(s.currentBlock);
        /* generate a marker segment */
        putByte(0xff, chain);
        putByte(MARKER_ATMOVE, chain);
        putByte((int) (lineAt >> 24) & 0xff, chain);
        putByte((int) (lineAt >> 16) & 0xff, chain);
        putByte((int) (lineAt >> 8) & 0xff, chain);
        putByte((int) lineAt & 0xff, chain);
        putByte(atOffset, chain);
        putByte(0, chain);
        /* prepend to the stripe data */
        linkChain(chain, s.blockChain[stripe][layer][plane]);
        s.blockChain[stripe][layer][plane] = chain;
      }
    }
  }

  /*
   * compute the next lower resolution image of one plane
   */
  private static void encodeLowres(EncodeState s, int plane, int lower) {
    /* number of columns and rows at the higher resolution level */
    int hcolumns = ceilShift(s.width, s.layers - lower);
    // Works on the layer above lower in the current tile and writes the half-size result into the
    // other tile; rows and columns round up, so 13 rows give 7.
    int hrows = ceilShift(s.height, s.layers - lower);
    /* number of columns and rows at the lower resolution level */
    int lcolumns = ceilShift(hcolumns, 1);
    int lrows = ceilShift(hrows, 1);
    /* number of bytes per line at both resolution levels */
    int hbpl = (((hcolumns - 1) | 7) + 1) >> 3;
    int lbpl = (((lcolumns - 1) | 7) + 1) >> 3;
    /* line pointers */
    byte[] line0 = s.tileBuffers[s.currentTile][plane];
    int line0Offset = 0;
    // line0 and line1 are the two high-resolution rows that form one low-resolution row, and
    // abovePos points to the high-resolution row above them.
    byte[] line1 = line0;
    int line1Offset = line0Offset + hbpl;
    int abovePos = line0Offset - hbpl;
    byte[] lowLine = s.tileBuffers[1 - s.currentTile][plane];
    int lowOffset = 0;
    for (int y = 0; y < lrows; y++) {
      // An odd row count leaves the last low-resolution row without a second source row, so the
      // last high-resolution row is used twice.
      if (2 * y + 1 >= hrows) {
        line1 = line0;
      }
      /* initialize buffers for context generation */
      byte pix = 0;
      int lowAbove = 0;
      int highAbove = 0;
      int high0 = 0;
      int high1 = 0;
      for (int x = 0; x < lbpl * 8; x += 8) {
        /* clear coded pixels */
        lowLine[lowOffset] = 0;
        lowAbove |= y == 1 ? lowLine[lowOffset - lbpl] : (byte) 0;
        /* 8 lower resolution pixels, 4 at a time */
        for (int areaIndex = 0; areaIndex < 8 && x + areaIndex < lcolumns; areaIndex += 4) {
          /* copy next bytes from the higher resolution lines */
          if ((x + areaIndex) >> 2 < hbpl) {
            highAbove |= y == 1 ? line0[abovePos] : (byte) 0;
            abovePos++;
            high0 |= line0[line0Offset++];
            high1 |= line1[line1Offset++];
          }
          for (int areaPixel = 0; areaPixel < 4 && x + areaIndex + areaPixel < lcolumns; areaPixel++) {
            highAbove <<= 2;
            high0 <<= 2;
            high1 <<= 2;
            lowAbove <<= 1;
            // Each low-resolution pixel is looked up in pixelTable, using three bits from each of
            // three high-resolution rows, the previous low-resolution pixel, and two bits of the
            // low-resolution row above.
            pix = s.pixelTable[((high1 >> 8) & 7) | ((high0 >> 5) & 0x38) | ((highAbove >> 2) & 0x1c0)
                | (pix << 9) | ((lowAbove << 2) & 0xc00)];
            // The new pixel enters the current output byte from the right, so after 8 pixels the
            // first one sits in the most significant bit.
            lowLine[lowOffset] = (byte) (((lowLine[lowOffset] & 0xff) << 1) | pix);
          }
        }
        lowOffset++;
      }
      // Shifts the last byte left by the unused bit count, so its pixels start at the top bit.
      // Example: 50 columns in 7 bytes leave 6 padding bits.
      lowLine[lowOffset - 1] <<= lbpl * 8 - lcolumns;
      /* shift line pointers */
      line1Offset += hbpl;
      line0Offset += hbpl;
      abovePos += hbpl;
    }
  }

  /*
   * encode one stripe of a resolution layer, encoding required lower layers first
   */
  private static void encodeResolution(EncodeState s, int stripe, int highest, int plane) {
    // lower ends up one above the highest layer whose last stripe has no chain yet, or stays 0 if
    // every layer's last stripe has one.
    int lower = 0;
    /* find the first layer, from the top, whose last stripe is not encoded yet */
    for (int l = s.layers; l >= 0; l--) {
      if (s.blockChain[s.stripes - 1][l][plane] == null) {
        lower = l + 1;
        break;
      }
    }
    // Nothing has been coded yet for this plane, so the first reduction is made from the full
    // image before any lower layer is coded.
    if (lower > s.layers && s.layers > 0 && stripe == 0) {
      encodeLowres(s, plane, s.layers);
    }
    // Codes every stripe of each layer between lower - 1 and highest. After each layer the tiles
    // swap, so the lower-resolution result becomes current, and the next reduction is made while
    // layers above 1 remain.
    while (lower - 1 > highest) {
      for (int i = 0; i < s.stripes; i++) {
        encodeStripe(s, i, lower - 1, plane);
      }
      lower--;
      s.currentTile ^= 1;
      if (lower > 1) // calculate next lower resolution level
      {
        encodeLowres(s, plane, lower - 1);
      }
    }
    /* now at the requested resolution layer */
    encodeStripe(s, stripe, highest, plane);
    // Writes the stripe's own chain, then the chain from ByteChain.obtain(), and clears the slot
    // so its memory can be reclaimed.
    writeChain(s.blockChain[stripe][highest][plane], s.file);
    writeChain(ByteChain.obtain(), s.file);
    s.blockChain[stripe][highest][plane] = null;
    ByteChain.release();
    /* last stripe of resolution level `highest' generated ? */
    if ((stripe == s.stripes - 1) && (highest > 0) && (s.blockChain[0][highest - 1][plane] == null)) {
      s.currentTile ^= 1; // switch line buffer
      if (highest > 1) // calculate next lower resolution level
      {
        encodeLowres(s, plane, highest - 1);
      }
    }
  }

  /*
   * pack adaptive template into compact array representation
   */
  static void packContexts(byte[] ps, byte[] hpsView1) {
    int[] s0 = {0x01, 0x00, 0x03, 0x02, 0x07, 0x06, 0x05, 0x04};
    int[] s1 = {0x01, 0x00, 0x03, 0x02, 0x08, 0x07, 0x06, 0x05, 0x04};
    int[] s2 = {0x01, 0x00, 0x03, 0x02, 0x0a, 0x09, 0x08, 0x07, 0x06, 0x05, 0x04};
    int[] s3 = {0x01, 0x00, 0x03, 0x02, 0x0b, 0x0a, 0x09, 0x08, 0x07, 0x06,
        0x05, 0x04};
    // The packed form holds 6912 two-bit entries, four per byte; the four parts of 256, 512, 2048
    // and 4096 entries add up to the 1728 bytes written by prepareEncode.
    for (int i = 0; i < 1728; i++) {
      ps[i] = 0;
    }
    packRange(0x0000, 0x0100, s0, hpsView1, ps);
    packRange(0x0100, 0x0200, s1, hpsView1, ps);
    packRange(0x0300, 0x0800, s2, hpsView1, ps);
    packRange(0x0b00, 0x1000, s3, hpsView1, ps);
  }

  /*
   * unpack adaptive template into natural array representation
   */
  static void unpackContexts(byte[] ps, byte[] hpsView2) {
    int[] s0 = {0x01, 0x00, 0x03, 0x02, 0x07, 0x06, 0x05, 0x04};
    int[] s1 = {0x01, 0x00, 0x03, 0x02, 0x08, 0x07, 0x06, 0x05, 0x04};
    int[] s2 = {0x01, 0x00, 0x03, 0x02, 0x0a, 0x09, 0x08, 0x07, 0x06, 0x05, 0x04};
    int[] s3 = {0x01, 0x00, 0x03, 0x02, 0x0b, 0x0a, 0x09, 0x08, 0x07, 0x06, 0x05, 0x04};
    unpackRange(0x0000, 0x0100, s0, ps, hpsView2);
    unpackRange(0x0100, 0x0200, s1, ps, hpsView2);
    unpackRange(0x0300, 0x0800, s2, ps, hpsView2);
    unpackRange(0x0b00, 0x1000, s3, ps, hpsView2);
  }

  private static void unpackRange(int s, int l, int[] t, byte[] pu, byte[] ps) {
    for (int i = 0; i < l; i++) {
      int d = 0;
      for (int j = 0; j < t.length; j++) {
        // Bit j of the packed position becomes bit t[j] of the natural index. Example with s0:
        // position 5 (bits 0 and 2) maps to 2 + 8 = 10.
        d |= ((i >> j) & 1) << t[j];
      }
      // Entry i of a packed byte lives at shift (3 - (i & 3)) * 2, so the first of every four
      // entries sits in the top two bits.
      pu[d + s] = (byte) (((ps[(i + s) >> 2] & 0xff) >> ((3 - (i & 3)) << 1)) & 3);
    }
  }

  private static void packRange(int s, int l, int[] t, byte[] ps, byte[] pc) {
    for (int i = 0; i < l; i++) {
      int d = 0;
      for (int j = 0; j < t.length; j++) {
        d |= ((i >> j) & 1) << t[j];
      }
      // Only the low two bits of each natural entry are stored, ORed into a byte that packContexts
      // cleared first.
      pc[(i + s) >> 2] |= (ps[d + s] & 3) << ((3 - (i & 3)) << 1);
    }
  }

  /*
   * prepare for encoding process
   */
  static void prepareEncode(EncodeState s) {
    byte[] hps = new byte[20];
    int[] hpl = new int[3];
    int[] hpm = new int[3];
    int[] hpr = new int[3];
    byte[] v1 = new byte[1728];
    // Only four option bits are kept; orders 1 and 7 have no nesting in orderTable and fall back
    // to order 3.
    s.options &= 0x0f;
    int order = s.options & 0x07;
    if (orderTable[order][0] < 0) {
      s.options = 3;
    }
    // Deterministic prediction with a table other than the default sets the private-table flag
    // (2), which makes the table go out after the header.
    if ((s.flags & 4) != 0 && s.template != DefaultTemplate.template) {
      s.flags |= 2;
    }
    if (s.maxMoves > MX_MAX) {
      s.maxMoves = MX_MAX;
    }
    s.reserved = 0;
    // An offset limit below the smallest allowed candidate (5 for the two-line template, 3
    // otherwise) would leave no candidates, so the search is turned off.
    if (s.maxMoves != 0 && s.maxMoves < (((s.flags & 64) != 0) ? 5 : 3)) {
      s.maxMoves = 0;
    }
    /* check state consistency */
    if (s.layers > 255 || s.layers < 0 || s.highestLayer > s.layers
        || s.highestLayer < 0 || s.lowestLayer < 0
        || s.lowestLayer > s.highestLayer || s.planes < 0
        || s.planes > 255) {
      return;
    }
    /* clear padding bits in each line */
    if ((s.width & 7) != 0) {
      int bpl = (((s.width - 1) | 7) + 1) >> 3;
      for (int p = 0; p < s.planes; p++) {
        for (int y = 0; y < s.height; y++) {
          s.tileBuffers[0][p][y * bpl + bpl - 1] &= ~((1 << (8 - (s.width & 7))) - 1);
        }
      }
    }
    /* calculate number of stripes in the whole image */
    s.stripes = ((s.height >> s.layers)
        + (((((1 << s.layers) - 1) & s.width) != 0) ? 1 : 0)
        + s.stripeHeight - 1) / s.stripeHeight;
    // Allocated once per state, with one chain slot for each stripe, layer and plane; a null slot
    // means not yet coded.
    if (s.blockChain == null) {
      s.blockChain = new ByteChain[s.stripes][][];
      for (int i = 0; i < s.stripes; i++) {
        s.blockChain[i] = new ByteChain[s.layers + 1][];
        for (int j = 0; j < s.layers + 1; j++) {
          s.blockChain[i][j] = new ByteChain[s.planes];
          for (int p = 0; p < s.planes; p++) {
            s.blockChain[i][j][p] = null;
          }
        }
      }
    }
    /* now generate BIH */
    hps[0] = (byte) s.lowestLayer;
    hps[1] = (byte) s.highestLayer;
    hps[2] = (byte) s.planes;
    hps[3] = 0x00;
    int hi = ceilShift(s.width, s.layers - s.highestLayer);
    int vi = ceilShift(s.height, s.layers - s.highestLayer);
    hps[4] = (byte) (hi >> 24);
    hps[5] = (byte) ((hi >> 16) & 0xff);
    hps[6] = (byte) ((hi >> 8) & 0xff);
    hps[7] = (byte) (hi & 0xff);
    hps[8] = (byte) (vi >> 24);
    hps[9] = (byte) ((vi >> 16) & 0xff);
    hps[10] = (byte) ((vi >> 8) & 0xff);
    hps[11] = (byte) (vi & 0xff);
    hps[12] = (byte) (s.stripeHeight >> 24);
    hps[13] = (byte) ((s.stripeHeight >> 16) & 0xff);
    hps[14] = (byte) ((s.stripeHeight >> 8) & 0xff);
    hps[15] = (byte) (s.stripeHeight & 0xff);
    hps[16] = (byte) s.maxMoves;
    hps[17] = (byte) s.reserved;
    hps[18] = (byte) s.options;
    hps[19] = (byte) (s.flags & 0x7f);
    jbg_save.writeData(hps, 20, s.file);
    // Flags with the prediction bits set to exactly 6 (deterministic prediction with a private
    // table) send the packed 1728-byte table.
    if ((s.flags & 7) == 6) { /* private deterministic prediction table */
      packContexts(v1, s.template);
      jbg_save.writeData(v1, 1728, s.file);
    }
    // orderTable[order][k] gives the loop depth (0 outermost) at which dimension k (stripe, layer
    // or plane) is iterated; hpm and hpr hold each depth's first and last value.
    hpm[orderTable[order][0]] = 0;
    hpr[orderTable[order][0]] = s.stripes - 1;
    hpm[orderTable[order][1]] = s.lowestLayer;
    hpr[orderTable[order][1]] = s.highestLayer;
    hpm[orderTable[order][2]] = 0;
    hpr[orderTable[order][2]] = s.planes - 1;
    for (hpl[0] = hpm[0]; hpl[0] <= hpr[0]; hpl[0]++) {
      for (hpl[1] = hpm[1]; hpl[1] <= hpr[1]; hpl[1]++) {
        for (hpl[2] = hpm[2]; hpl[2] <= hpr[2]; hpl[2]++) {
          int hpi = hpl[orderTable[order][0]];
          int hpj;
          // With HITOLO (8), the layer sequence is mirrored: the loop value lowestLayer maps to
          // highestLayer.
          if ((s.options & 8) != 0) {
            hpj = s.highestLayer - (hpl[orderTable[order][1]] - s.lowestLayer);
          } else {
            hpj = hpl[orderTable[order][1]];
          }
          encodeResolution(s, hpi, hpj, hpl[orderTable[order][2]]);
        }
      }
    }
  }

  /*
   * reset encoder state
   */
  static void freeEncodeState(EncodeState s) {
    // Drops every pending stripe chain, the encoders and the buffers; the caller's image stays in
    // tileBuffers[0].
    if (s.blockChain != null) {
      for (int i = 0; i < s.stripes; i++) {
        for (int j = 0; j < s.layers + 1; j++) {
          for (int p = 0; p < s.planes; p++) {
            if (s.blockChain[i][j][p] != null) {
              if (s.blockChain[i][j][p] != null) {
                freeChain(s.blockChain[i][j][p]);
              }
            }
          }
        }
      }
    }
    freeChain(s.currentBlock);
    s.writers = null;
    s.scratch = null;
    s.offsets = null;
    if ((s.tileBuffers[1]) != null) {
      for (int p = 0; p < s.planes; p++) {
        s.tileBuffers[1][p] = null;
      }
      s.tileBuffers[1] = null;
    }
  }

  /*
   * public: initialize decoding process
   */
  public static void jbg_dec_init(JBG_DEC_STATE s) {
    s.order = 0;
    /* initially no layers decoded */
    s.layers = -1;
    s.headerLen = 0;
    s.markerLen = 0;
    s.qeCtx = null;
    /* no limit on image size */
    s.maxWidth = 0x7fffffff;
    s.maxHeight = 0x7fffffff;
    // jbg_dec_in compares this limit with the new layer number when a layer change is about to be
    // reported.
    s.lineLimit = 256;
  }

  /*
   * public: set maximum allowed image size
   */
  public static void jbg_dec_maxsize(JBG_DEC_STATE s, int width, int height) {
    // Zero or negative values leave the current limit unchanged.
    if (width > 0) {
      s.maxWidth = width;
    }
    if (height > 0) {
      s.maxHeight = height;
    }
  }

  /*
   * decode data stream, internal function
   */
  static int decodeData(JBG_DEC_STATE e, byte[] data, int offset, int len) {
    int tpCtx = 0;
    int abort = 0;
    // pos holds the current position per loop depth, so order receives the stripe index, layer the
    // resolution layer and plane the plane.
    int order = e.pos[orderTable[e.order & 7][0]];
    int layer = e.pos[orderTable[e.order & 7][1]];
    int plane = e.pos[orderTable[e.order & 7][2]];
    // Each plane and layer has its own decoder, stored plane by plane with layers minLayer to
    // layers, matching the allocation in jbg_dec_in.
    ArithDecoder dec = e.decoders[plane * (e.layers - e.minLayer + 1) + layer - e.minLayer];
    /* set up data source */
    dec.data = data;
    dec.pos = offset;
    dec.dataStart = data;
    dec.dataEnd = offset + len;
    int stripeHeight = e.stripeLines << layer;
    int stripeHeight2 = stripeHeight >> 1;
    // row and column in the state say where an earlier call stopped inside this stripe, so line
    // and both buffer offsets resume there.
    int line = order * stripeHeight + e.row;
    int bpl = ceilShift(e.width, e.layers - layer);
    int height = ceilShift(e.height, e.layers - layer);
    int bpl2 = ceilShift(bpl, 1);
    int height2 = ceilShift(height, 1);
    int bytesPerLine = (((bpl - 1) | 7) + 1) >> 3;
    int v1BytesPerLine = (((bpl2 - 1) | 7) + 1) >> 3;
    byte[] line0 = e.buffers[layer & 1][plane];
    int line0Offset = (order * stripeHeight + e.row) * bytesPerLine + (e.column >> 3);
    // The layer below lives in the other buffer of the pair, chosen by layer parity, so decoding
    // one layer never overwrites the one it predicts from.
    byte[] line1 = e.buffers[(layer - 1) & 1][plane];
    int line1Offset = (order * stripeHeight2 + (e.row >> 1)) * v1BytesPerLine + (e.column >> 4);
    byte[] line2 = line1;
    int line2Offset = line1Offset + v1BytesPerLine;
    /* restore context registers of an interrupted line */
    int lineH1 = e.lineH1;
    int lineH2 = e.lineH2;
    int lineH3 = e.lineH3;
    int lineL1 = e.lineL1;
    int lineL2 = e.lineL2;
    int lineL3 = e.lineL3;
    int column = e.column;
    /* reset the adaptive template at the start of a stripe */
    if (e.column == 0 && e.row == 0
        && (order == 0 || e.buflineSparse[plane][layer - e.minLayer] != 0)) {
      e.stripeFlags[plane][layer - e.minLayer] = 0;
      e.offsets[plane][layer - e.minLayer] = 0;
      if (e.lineReady != 0) {
        e.tpon = 1;
      }
    }
    if (layer == 0) {
      for (; (e.row < stripeHeight) && (line < height); ++line) {
        /* apply AT moves scheduled for this line */
        if (column == 0) {
          // ATMOVE entries collected for this stripe take effect at the start of the row they
          // name.
          for (int i = 0; i < e.numAt; i++) {
            if (e.atLine[i] == e.row) {
              e.offsets[plane][layer - e.minLayer] = e.atDx[i];
              e.stripeFlags[plane][layer - e.minLayer] = e.atDy[i];
            }
          }
        }
        int adaptiveTemplate = e.offsets[plane][layer - e.minLayer];
        // line3 moves the pixel at the chosen offset into the template's adaptive bit: bit 4 for
        // the two-line template, bit 2 otherwise. Example: offset 8 with the two-line template
        // shifts by 3, moving bit 7 to bit 4.
        int line3 = adaptiveTemplate - (((e.options & 64) != 0) ? 5 : 3);
        lineDone:
        {
          if ((e.options & 8) != 0 && e.lineReady != 0) // typical prediction ?
          {
            int bit = decodeBit(dec, ((e.options & 64) != 0) ? 0x195 : 0x00e5);
            // On exhausted input, the registers and column are saved and the consumed byte count
            // is returned; the line restarts from the saved column on the next call.
            if (dec.markerState == 2 || dec.markerState == 3) {
              abort = 1;
            }
            if (abort != 0) {
              saveState(e, lineH1, lineH2, lineH3, lineL1, lineL2, lineL3, column);
              return dec.pos - offset;
            }
            // The decoded bit updates tpon; a zero tpon means the line is a copy of the line above
            // and is filled without decoding pixels.
            e.tpon = (bit ^ e.tpon) == 0 ? 1 : 0;
            if (e.tpon == 0) {
              /* typical line: repeat the line above */
              int pos = line0Offset;
              // At the first row of a stripe with no usable history (image start or after a
              // reset), the copied line is all zeros.
              if (e.row == 0 && (order == 0 || e.buflineSparse[plane][layer - e.minLayer] != 0)) {
                while (pos < line0Offset + bytesPerLine) {
                  line0[pos++] = 0;
                }
              } else {
                int prevPos = line0Offset - bytesPerLine;
                while (prevPos < line0Offset) {
                  line0[pos++] = line0[prevPos++];
                }
              }
              line0Offset += bytesPerLine;
              break lineDone;
            }
            e.lineReady = 0;
          }
          if (column == 0) {
            lineH3 = 0;
            lineH2 = 0;
            lineH1 = 0;
            // The lines above are loaded only if they exist in this stripe or belong to earlier
            // data not cut off by a reset.
            if (e.row > 0 || (line > 0 && e.buflineSparse[plane][layer - e.minLayer] != 1)) {
              lineH2 = (line0[line0Offset - bytesPerLine] & 0xff) << 8;
            }
            if (e.row > 1 || (line > 1 && e.buflineSparse[plane][layer - e.minLayer] != 1)) {
              lineH3 = (line0[line0Offset - bytesPerLine - bytesPerLine] & 0xff) << 8;
            }
          }
          while (column < bpl) {
            // The next byte of each line above is prefetched only when it exists, like the
            // encoder's read-ahead guard.
            if (((column & 7) == 0) && (column < bytesPerLine * 8 - 8)
                && ((e.row > 0)
                || ((line > 0) && (e.buflineSparse[plane][layer - e.minLayer] == 0)))) {
              lineH2 |= line0[line0Offset - bytesPerLine + 1] & 0xff;
              if ((e.row > 1) || ((line > 1)
                  && (e.buflineSparse[plane][layer - e.minLayer] == 0))) {
                lineH3 |= line0[line0Offset - bytesPerLine - bytesPerLine + 1] & 0xff;
              }
            }
            if ((e.options & 64) != 0) {
              do {
                int pix;
                if (adaptiveTemplate != 0) {
                  // Contexts mirror encodeStripe's layer-0 layout, so both sides update the same
                  // context bytes.
                  pix = decodeBit(dec, ((lineH2 >> 9) & 0x3e0) | ((lineH1 >> line3) & 0x10) | (lineH1 & 0xf));
                } else {
                  pix = decodeBit(dec, ((lineH2 >> 9) & 0x3f0) | (lineH1 & 0xf));
                }
                if (dec.markerState == 2 || dec.markerState == 3) {
                  abort = 1;
                }
                if (abort != 0) {
                  saveState(e, lineH1, lineH2, lineH3, lineL1, lineL2, lineL3, column);
                  return dec.pos - offset;
                }
                lineH1 = (lineH1 << 1) | pix;
                lineH2 <<= 1;
                ++column;
              } while (((column & 7) != 0) && (column < bpl));
            } else {
              do {
                int pix;
                if (adaptiveTemplate != 0) {
                  pix = decodeBit(dec, ((lineH3 >> 7) & 0x380)
                      | ((lineH2 >> 11) & 0x78) | ((lineH1 >> line3) & 0x4)
                      | (lineH1 & 0x3));
                } else {
                  pix = decodeBit(dec, ((lineH3 >> 7) & 0x380)
                      | ((lineH2 >> 11) & 0x7c) | (lineH1 & 0x3));
                }
                if (dec.markerState == 2 || dec.markerState == 3) {
                  abort = 1;
                }
                if (abort != 0) {
                  saveState(e, lineH1, lineH2, lineH3, lineL1, lineL2, lineL3, column);
                  return dec.pos - offset;
                }
                lineH1 = (lineH1 << 1) | pix;
                lineH2 <<= 1;
                lineH3 <<= 1;
                ++column;
              } while (((column & 7) != 0) && (column < bpl));
            }
            // lineH1 holds the last decoded pixels with the newest in bit 0, so its low byte is
            // the finished byte.
            line0[line0Offset++] = (byte) (lineH1 & 0xff);
          }
          // Left-aligns the last byte of the line. Example: 13 columns in 2 bytes need a shift of
          // 3.
          line0[line0Offset - 1] <<= (bytesPerLine * 8 - bpl) & 0xff;
          column = 0;
          // A finished line allows the typical-prediction bit of the next line to be decoded.
          e.lineReady = 1;
        }
        e.row++;
      }
    } else {
      for (; (e.row < stripeHeight) && (line < height); ++line) {
        /* apply AT moves scheduled for this line */
        if (column == 0) {
          for (int i = 0; i < e.numAt; i++) {
            if (e.atLine[i] == e.row) {
              e.offsets[plane][layer - e.minLayer] = e.atDx[i];
              e.stripeFlags[plane][layer - e.minLayer] = e.atDy[i];
            }
          }
        }
        int adaptiveTemplate = e.offsets[plane][layer - e.minLayer];
        // Differential layers always place the adaptive pixel at bit 2 of lineH1, shifted as in
        // the layer-0 case.
        int line3 = adaptiveTemplate - 3;
        /* have both lines of next lower resolution already been
         * arithmetically decoded? */
        if (((e.row >> 1) >= stripeHeight2 - 1) || ((line >> 1) >= height2 - 1)) {
          line2 = line1;
          line2Offset = line1Offset;
        }
        // In differential layers, the prediction bit is decoded once per pair of lines, because
        // lineReady is set again only after odd rows.
        if ((e.options & 16) != 0 && e.lineReady != 0) /* typical prediction ? */ {
          e.tpon = decodeBit(dec, 0x0c3f);
          if (dec.markerState == 2 || dec.markerState == 3) {
            abort = 1;
          }
          if (abort != 0) {
            saveState(e, lineH1, lineH2, lineH3, lineL1, lineL2, lineL3, column);
            return dec.pos - offset;
          }
          e.lineReady = 0;
        }
        if (column == 0) {
          lineL3 = 0;
          lineH3 = 0;
          lineH2 = 0;
          lineH1 = 0;
          if (e.row > 0 || (line > 0 && e.buflineSparse[plane][layer - e.minLayer] == 0)) {
            lineH2 = (line0[line0Offset - bytesPerLine] & 0xff) << 8;
            if (e.row > 1 || (line > 1 && e.buflineSparse[plane][layer - e.minLayer] == 0)) {
              lineH3 = (line0[line0Offset - bytesPerLine - bytesPerLine] & 0xff) << 8;
            }
          }
          if (e.row > 1 || (line > 1 && e.buflineSparse[plane][layer - e.minLayer] == 0)) {
            lineL3 = (line1[line1Offset - v1BytesPerLine] & 0xff) << 8;
          }
          lineL2 = (line1[line1Offset] & 0xff) << 8;
          lineL1 = (line2[line2Offset] & 0xff) << 8;
        }
        while (column < bpl) {
          /* copy next bytes from the lower resolution lines */
          if (((column & 0x0f) == 0) && (column >> 1 < v1BytesPerLine * 8 - 8)) {
            lineL1 |= line2[line2Offset + 1] & 0xff;
            lineL2 |= line1[line1Offset + 1] & 0xff;
            if (e.row > 1 || (line > 1 && e.buflineSparse[plane][layer - e.minLayer] == 0)) {
              lineL3 |= line1[line1Offset - v1BytesPerLine + 1] & 0xff;
            }
          }
          for (;;) {
            if (((column & 7) == 0) && (column < bytesPerLine * 8 - 8)
                && ((e.row > 0)
                || ((line > 0) && (e.buflineSparse[plane][layer - e.minLayer] == 0)))) {
              lineH2 |= line0[line0Offset + 1 - bytesPerLine] & 0xff;
              if ((e.row > 1) || ((line > 1)
                  && (e.buflineSparse[plane][layer - e.minLayer] == 0))) {
                lineH3 |= line0[line0Offset + 1 - bytesPerLine - bytesPerLine] & 0xff;
              }
            }
            do {
              if (e.tpon == 0) {
                // tpCtx gathers a 3-by-3 block of low-resolution pixels around the current one.
                tpCtx = ((lineL3 >> 14) & 0x7) | ((lineL2 >> 11) & 0x38) | ((lineL1 >> 8) & 0x1c0);
              }
              // If the whole block is 0 or 1, both pixels of the pair copy the low-resolution
              // pixel (tpCtx & 1) and nothing is decoded.
              if (e.tpon == 0 && (tpCtx == 0 || tpCtx == 0x1ff)) {
                /* typical prediction: copy the lower resolution pixel */
                do {
                  lineH1 = (lineH1 << 1) | (tpCtx & 1);
                  ++column;
                } while ((column & 1) == 1 && column < bpl);
                lineH2 <<= 2;
                lineH3 <<= 2;
              } else {
                do {
                  int pix;
                  /* deterministic prediction */
                  if ((e.options & 4) != 0) {
                    if ((line & 1) == 0) {
                      if ((column & 1) == 0) {
                        pix = e.qeCtx[((lineL3 >> 15) & 0x3) | ((lineL2 >> 13) & 0xc)
                            | ((lineH1 << 4) & 0x10) | ((lineH2 >> 9) & 0xe0)];
                      } else {
                        pix = e.qeCtx[(((lineL3 >> 15) & 0x3) | ((lineL2 >> 13) & 0xc)
                            | ((lineH1 << 4) & 0x30) | ((lineH2 >> 9) & 0x1c0)) + 256];
                      }
                    } else if ((column & 1) == 0) {
                      pix = e.qeCtx[(((lineL3 >> 15) & 0x3) | ((lineL2 >> 13) & 0xc)
                          | ((lineH1 << 4) & 0x10) | ((lineH2 >> 9) & 0xe0) | ((lineH3 >> 6) & 0x700)) + 768];
                    } else {
                      pix = e.qeCtx[(((lineL3 >> 15) & 0x3) | ((lineL2 >> 13) & 0xc)
                          | ((lineH1 << 4) & 0x30) | ((lineH2 >> 9) & 0x1c0) | ((lineH3 >> 6) & 0xe00)) + 2816];
                    }
                  } else {
                    // Without deterministic prediction, every pixel takes the decoding branch.
                    pix = 2;
                  }
                  if ((pix & 0x02) != 0) {
                    int cx;
                    if (adaptiveTemplate != 0) {
                      cx = (lineH1 & 3) | (((lineH1 << 2) >> line3) & 0x10)
                          | ((lineH2 >> 12) & 0xc) | ((lineH3 >> 10) & 0x20);
                    } else {
                      cx = (lineH1 & 3) | ((lineH2 >> 12) & 0x1c) | ((lineH3 >> 10) & 0x20);
                    }
                    int fullCx;
                    if ((column & 1) != 0) {
                      fullCx = cx | (((lineL2 >> 8) & 0xc0) | ((lineL1 >> 6) & 0x300) | 0x400);
                    } else {
                      fullCx = cx | (((lineL2 >> 9) & 0xc0) | ((lineL1 >> 7) & 0x300));
                    }
                    // Builds the same 12-bit context as the encoder: high-resolution bits,
                    // low-resolution bits, the odd-column flag 0x400 and the line parity in bit
                    // 11.
                    tpCtx = fullCx | ((line & 1) << 11);
                    pix = decodeBit(dec, tpCtx);
                    if (dec.markerState == 2 || dec.markerState == 3) {
                      abort = 1;
                    }
                    if (abort != 0) {
                      saveState(e, lineH1, lineH2, lineH3, lineL1, lineL2, lineL3, column);
                      return dec.pos - offset;
                    }
                  }
                  lineH1 = (lineH1 << 1) | pix;
                  lineH2 <<= 1;
                  lineH3 <<= 1;
                  ++column;
                } while (((column & 1) != 0) && (column < bpl));
              }
              lineL1 <<= 1;
              lineL2 <<= 1;
              lineL3 <<= 1;
            } while (((column & 7) != 0) && (column < bpl));
            line0[line0Offset++] = (byte) (lineH1 & 0xff);
            // Low-resolution offsets advance every 16 columns or at line end, and even rows then
            // rewind them, as in encodeStripe.
            if ((column & 0x0f) == 0 || column >= bpl) {
              line2Offset++;
              line1Offset++;
              break;
            }
          }
        }
        column = 0;
        line0[line0Offset - 1] <<= bytesPerLine * 8 - bpl;
        if ((e.row & 1) == 0) {
          line2Offset -= v1BytesPerLine;
          line1Offset -= v1BytesPerLine;
        } else {
          e.lineReady = 1;
        }
        e.row++;
      }
    }
    // Reached when the stripe's rows are done or the layer has no more lines; the column is stored
    // as 0.
    saveState(e, lineH1, lineH2, lineH3, lineL1, lineL2, lineL3, column);
    return dec.pos - offset;
  }

  /*
   * saves decoder state, internal function
   */
  private static void saveState(JBG_DEC_STATE s, int lineH1, int lineH2, int lineH3,
                                int lineL1, int lineL2, int lineL3, int column) {
    s.lineH1 = lineH1;
    s.lineH2 = lineH2;
    s.lineH3 = lineH3;
    s.lineL1 = lineL1;
    s.lineL2 = lineL2;
    s.lineL3 = lineL3;
    s.column = column;
  }

  /*
   * public: feed BIE data to decoder; consumed[0] receives the number of bytes read
   */
  public static int jbg_dec_in(JBG_DEC_STATE s, byte[] data, int len, int[] consumed) {
    int[] hpl = new int[3];
    int[] hpr = new int[3];
    int p, c;
    consumed[0] = 0;
    // An empty chunk asks for more data (2) without changing any state.
    if (len < 1) {
      return (2);
    }
    /* input the BIH (first 20 bytes only) */
    if (s.headerLen < 20) {
      // Header bytes build up across calls until all 20 are present.
      while (s.headerLen < 20 && consumed[0] < len) {
        s.header[s.headerLen++] = data[consumed[0]++];
      }
      if (s.headerLen < 20) {
        return (2);
      }
      if (s.header[1] < s.header[0]) {
        return 7;
      }
      // The reserved byte, the high nibble of the order byte and the top flag bit must all be
      // zero.
      if ((s.header[3] & 0xff) != 0x00 || (s.header[18] & 0xf0) != 0 || ((s.header[19] & 0xff) & 0x80) != 0) {  /* RESERVED == 0? */
        return 7;
      }
      // A header must start one layer above the last decoded layer; after jbg_dec_init that means
      // layer 0, and after jbg_dec_free no header can match, since layers is then -2.
      if ((s.header[0] & 0xff) != s.layers + 1) {
        return 6;
      }
      s.minLayer = s.header[0] & 0xff;
      s.layers = s.header[1] & 0xff;
      if (s.minLayer == 0) {
        s.planes = s.header[2] & 0xff;
      } else if (s.planes != (s.header[2] & 0xff)) {
        return 6;
      }
      int w = (s.header[4] & 0xff) << 24 | (s.header[5] & 0xff) << 16
          | (s.header[6] & 0xff) << 8 | s.header[7] & 0xff;
      int h = (s.header[8] & 0xff) << 24 | (s.header[9] & 0xff) << 16
          | (s.header[10] & 0xff) << 8 | s.header[11] & 0xff;
      /* a continuing BIE must match the dimensions of the previous one */
      if (s.minLayer != 0
          && s.width << s.layers - s.minLayer + 1 != w
          && s.height << s.layers - s.minLayer + 1 != h) {
        return 6;
      }
      s.width = w;
      // An all-ones height field is replaced by twice the width.
      s.height = (h == -1) ? 2 * w : h;
      s.stripeLines = s.header[12] & 0xff;
      s.stripeLines <<= 8;
      s.stripeLines |= s.header[13] & 0xff;
      s.stripeLines <<= 8;
      s.stripeLines |= s.header[14] & 0xff;
      s.stripeLines <<= 8;
      s.stripeLines |= s.header[15] & 0xff;
      if (s.planes == 0 || s.width <= 0 || s.height <= 0 || s.stripeLines <= 0) {
        return 7;
      }
      // Rejects images whose byte buffer would not fit an int. Example: width 100000 and height
      // 200000 need 12500 × 200000 = 2.5 billion bytes.
      if ((((((long) s.width - 1) | 7) + 1) >> 3) * s.height > Integer.MAX_VALUE) {
        return 7;
      }
      s.mx = s.header[16] & 0xff;
      if (s.mx > 127) {
        return 7;
      }
      s.reserved = s.header[17] & 0xff;
      // Offsets beyond 32 or a nonzero reserved byte are valid but rejected as unimplemented (8);
      // since reserved must be 0, every ATMOVE must later carry a zero second byte.
      if (s.mx > 32 || s.reserved > 0) {
        return 8;
      }
      s.order = s.header[18] & 0xff;
      if (orderTable[s.order & 7][0] < 0) {
        return 7;
      }
      /* fail if inconsistent HITOLO + SEQ */
      if ((s.minLayer != s.layers)
          && (((s.order & 8) != 0) || ((s.order & 4) != 0))) {
        return 8;
      }
      s.options = s.header[19] & 0xff;
      /* at this point, the header is good; store some more info: */
      s.stripes = ((s.height >> s.layers)
          + (((((1 << s.layers) - 1) & s.width) != 0) ? 1 : 0)
          + s.stripeLines - 1)
          / s.stripeLines;
      s.pos[orderTable[s.order & 7][0]] = 0;
      s.pos[orderTable[s.order & 7][1]] = s.minLayer;
      s.pos[orderTable[s.order & 7][2]] = 0;
      // bufferSize1 holds the full image, and bufferSize2 holds one at half width and height, each
      // stored in the buffer slot chosen by layer parity.
      int bufferSize1 = (int) ((((((long) s.width - 1) | 7) + 1) >> 3) * s.height);
      int bpl = ceilShift(s.width, 1);
      int height = ceilShift(s.height, 1);
      int bufferSize2 = ((((bpl - 1) | 7) + 1) >> 3) * height;
      if (s.minLayer == 0) {
        s.decoders = new ArithDecoder[s.planes];
        s.offsets = new int[s.planes][];
        s.stripeFlags = new int[s.planes][];
        s.buflineSparse = new int[s.planes][];
        s.buffers[0] = new byte[s.planes][];
        s.buffers[1] = new byte[s.planes][];
        for (p = 0; p < s.planes; p++) {
          s.decoders[p] = new ArithDecoder();
          s.offsets[p] = new int[s.layers - s.minLayer + 1];
          s.stripeFlags[p] = new int[s.layers - s.minLayer + 1];
          s.buflineSparse[p] = new int[s.layers - s.minLayer + 1];
          s.buffers[s.layers & 1][p] = new byte[bufferSize1];
          s.buffers[(s.layers - 1) & 1][p] = new byte[bufferSize2];
        }
      } else {
        for (p = 0; p < s.planes; p++) {
          s.decoders[p] = new ArithDecoder();
          s.offsets[p] = new int[s.layers - s.minLayer + 1];
          s.stripeFlags[p] = new int[s.layers - s.minLayer + 1];
          s.buflineSparse[p] = new int[s.layers - s.minLayer + 1];
          s.buffers[s.layers & 1][p] = new byte[bufferSize1];
          s.buffers[(s.layers - 1) & 1][p] = new byte[bufferSize2];
        }
      }
      // Replaces the per-plane decoders with one per plane and layer, indexed as in decodeData,
      // each starting with cleared contexts.
      s.decoders = new ArithDecoder[s.planes * (s.layers - s.minLayer + 1)];
      for (p = 0; p < s.planes; p++) {
        for (c = 0; c <= s.layers - s.minLayer; c++) {
          s.decoders[p * (s.layers - s.minLayer + 1) + c] = new ArithDecoder();
          initDecoder(s.decoders[p * (s.layers - s.minLayer + 1) + c], 0);
        }
      }
      // The default deterministic table is used for a header starting at layer 0, or when
      // deterministic prediction is on without a private table.
      if (s.minLayer == 0 || (s.options & 6) == 4) {
        s.qeCtx = DefaultTemplate.template;
      }
      s.skipCount = 0;
      s.markerLen = 0;
      s.column = 0;
      s.row = 0;
      s.lineReady = 1;
      s.numAt = 0;
    }
    /* input the private deterministic prediction table */
    if (s.headerLen < 1748 && (s.options & 7) == 6) {
      check(s.headerLen >= 20);
      while (s.headerLen < 1748 && consumed[0] < len) {
        s.header[s.headerLen++ - 20] = data[consumed[0]++];
      }
      if (s.headerLen < 1748) {
        return (2);
      }
      if (s.qeCtx == null || s.qeCtx == DefaultTemplate.template) {
        s.qeCtx = new byte[6912];
      }
      unpackContexts(s.qeCtx, s.header);
    }
    while (consumed[0] < len) {
      // Comment data may span several chunks, so skipCount carries over between calls.
      if (s.skipCount != 0) // skip comment data
      {
        int skip = s.skipCount < (len - consumed[0]) ? s.skipCount : (len - consumed[0]);
        consumed[0] += skip;
        s.skipCount -= skip;
        continue;
      }
      if (s.markerLen > 0) {
        /* currently in marker segment */
        check((s.header[0] & 0xff) == 0xff);
        while (s.markerLen < 2 && consumed[0] < len) {  /* input 2nd marker byte */
          s.header[s.markerLen++] = data[consumed[0]++];
        }
        if (s.markerLen < 2) {
          continue;
        }
        switch (s.header[1] & 0xff) {
          // A stuffed 0xff 0x00 pair is data cut by a chunk boundary, so both bytes go to
          // decodeData, which decodes them as 0xff.
          case MARKER_STUFF:
            s.markerLen = 0;
            decodeData(s, s.header, s.dataOffset, 2);
            continue;
          case MARKER_SDNORM:
          case MARKER_SDRST:
          case MARKER_ABORT:
            // c is the full segment length including 0xff and the code byte. NEWLEN carries a
            // 4-byte height, ATMOVE a 4-byte line plus two offset bytes, and COMMENT a 4-byte
            // length.
            c = 2;
            break;
          case MARKER_NEWLEN:
            c = 6;
            break;
          case MARKER_ATMOVE:
            c = 8;
            break;
          case MARKER_COMMENT:
            c = 6;
            break;
          default:
            return 5;
        }
        while (s.markerLen < c && consumed[0] < len) {
          s.header[s.markerLen++] = data[consumed[0]++];
        }
        if (s.markerLen < c) { // marker incomplete yet
          continue;
        }
        switch (s.header[1] & 0xff) {
          case MARKER_SDNORM:
          case MARKER_SDRST: {
            // Feeding the marker to decodeData lets it finish the stripe, since after a marker
            // decodeBit shifts in zeros. The decoder keeps its contexts for the next stripe unless
            // this was the last stripe or an SDRST.
            decodeData(s, s.header, s.dataOffset, 2); // done with this stripe
            initDecoder(s.decoders[s.pos[orderTable[s.order & 7][2]] * (s.layers - s.minLayer + 1)
                + s.pos[orderTable[s.order & 7][1]] - s.minLayer],
                s.pos[orderTable[s.order & 7][0]] != s.stripes - 1
                    && (s.header[1] & 0xff) != MARKER_SDRST ? 1 : 0);
            /* store flag whether subsequent block was generated by SDRST */
            s.buflineSparse[s.pos[orderTable[s.order & 7][2]]][s.pos[orderTable[s.order & 7][1]] - s.minLayer] = ((s.header[1] & 0xff) == MARKER_SDRST)
                ? 1 : 0;
            s.column = 0;
            s.row = 0;
            s.lineReady = 1;
            s.numAt = 0;
            hpl[orderTable[s.order & 7][0]] = 0;
            hpr[orderTable[s.order & 7][0]] = s.stripes - 1;
            hpl[orderTable[s.order & 7][1]] = s.minLayer;
            hpr[orderTable[s.order & 7][1]] = s.layers;
            hpl[orderTable[s.order & 7][2]] = 0;
            hpr[orderTable[s.order & 7][2]] = s.planes - 1;
            // advance to the next stripe/layer/plane position
            boolean carry = true;
            // Increments pos like an odometer, innermost depth first. When the loop ends with no
            // carry, p sits one below the depth that advanced, so -1 means the outermost position
            // moved.
            for (p = 2; p >= 0 && carry; p--) {
              if (++s.pos[p] > hpr[p]) {
                carry = true;
                // The outermost position is not reset; a carry out of it means every stripe, layer
                // and plane is done. headerLen is then cleared for a following header, and 0 is
                // returned.
                if (p > 0) {
                  s.pos[p] = hpl[p];
                }
              } else {
                carry = false;
              }
            }
            s.markerLen = 0;
            if (carry) {
              s.headerLen = 0;
              return (0);
            }
            /* on resolution layer change, check max x and y constraints */
            if (orderTable[s.order & 7][1] == 0 && p < 0) {
              if (ceilShift(s.width, s.layers - s.pos[0]) <= s.maxWidth
                  && ceilShift(s.height, s.layers - s.pos[0]) <= s.maxHeight) {
                if (s.pos[0] > s.lineLimit) {
                  s.lineLimit = 256;
                  return 1;
                }
                break;
              }
              s.maxWidth = 0x7fffffff;
              s.maxHeight = 0x7fffffff;
              return (1);
            }
            break;
          }
          case MARKER_ABORT:
            return (4);
          case MARKER_NEWLEN:
            // NEWLEN is accepted only when the option flag 32 permits it and the new height is no
            // larger than the current one; the stripe count is then recomputed.
            if (((s.header[2] & 0xff) << 24 | (s.header[3] & 0xff) << 16
                | (s.header[4] & 0xff) << 8 | s.header[5] & 0xff)
                <= s.height && ((s.options & 32) != 0)) {
              s.height = (s.header[2] & 0xff) << 24 | (s.header[3] & 0xff) << 16
                  | (s.header[4] & 0xff) << 8 | s.header[5] & 0xff;
              s.stripes = ((s.height >> s.layers) + (((((1 << s.layers) - 1) & s.width) != 0) ? 1 : 0) + s.stripeLines - 1) / s.stripeLines;
              break;
            }
            return 7;
          case MARKER_ATMOVE: {
            // Up to JBG_ATMOVES_MAX moves are kept per stripe and applied by decodeData at their
            // row; the list is cleared when the stripe ends.
            if (s.numAt < JBG_ATMOVES_MAX) {
              s.atLine[s.numAt] = ((s.header[2] & 0xff) << 24)
                  | ((s.header[3] & 0xff) << 16)
                  | ((s.header[4] & 0xff) << 8)
                  | (s.header[5] & 0xff);
              s.atDx[s.numAt] = s.header[6] & 0xff;
              s.atDy[s.numAt] = s.header[7] & 0xff;
              if (s.atDx[s.numAt] < -s.mx || s.atDx[s.numAt] > s.mx
                  || s.atDy[s.numAt] > s.reserved
                  || (s.atDy[s.numAt] == 0 && s.atDx[s.numAt] < 0)) {
                return 7;
              }
              s.numAt++;
            } else {
              return 7;
            }
          }
          break;
          case MARKER_COMMENT:
            // The four-byte comment length becomes skipCount, and the loop above discards that
            // many bytes.
            s.skipCount = (s.header[2] & 0xff) << 24
                | (s.header[3] & 0xff) << 16
                | (s.header[4] & 0xff) << 8
                | (s.header[5] & 0xff);
            break;
          default:
            break;
        }
        s.markerLen = 0;
        continue;
      }
      // A 0xff outside a marker starts one; with markerLen at 0, it lands in header[0].
      if ((data[consumed[0]] & 0xff) == 0xff) {
        s.header[s.markerLen++] = data[consumed[0]++];
        continue;
      }
      /* feed other data to the decoder */
      consumed[0] += decodeData(s, data, consumed[0], len - consumed[0]);
      /* the decoder stops only at a marker */
      if (consumed[0] < len && (data[consumed[0]] & 0xff) != 0xff) {
        return (7);
      }
    }
    // The chunk is used up without finishing the image, so more input is needed.
    return (2);
  }

  /*
   * return uncompressed data for already decoded imagery
   */
  public static byte[] jbg_dec_getimage(JBG_DEC_STATE s, int plane) {
    if ((s.layers < 0) /* no decoding in progress */) {
      return null;
    }
    // When layers form the outermost loop, pos[0] is the layer now being decoded, so the last
    // complete layer, pos[0] - 1, lives in the buffer of that parity; otherwise the top layer's
    // buffer is returned.
    if ((orderTable[s.order & 7][1]) == 0) {
      if (s.pos[0] < 1) {
        return (null);
      }
      return (s.buffers[((s.pos[0]) - 1) & 1][plane]);
    }
    return (s.buffers[(s.layers) & 1][plane]);
  }

  /*
   * public: cleanup decoder
   */
  public static void jbg_dec_free(JBG_DEC_STATE s) {
    if (s.layers < 0) {
      /* no decoding in progress */
      return;
    }
    // Setting layers to -2 makes jbg_dec_getimage return null and makes jbg_dec_in reject any
    // further header until jbg_dec_init runs again.
    s.layers = -2;
    for (int p = 0; p < s.planes; p++) {
      s.decoders[p] = null;
      s.offsets[p] = null;
      s.stripeFlags[p] = null;
      s.buflineSparse[p] = null;
      s.buffers[0][p] = null;
      s.buffers[1][p] = null;
    }
    s.decoders = null;
    s.offsets = null;
    s.stripeFlags = null;
    s.buflineSparse = null;
    s.buffers[0] = null;
    s.buffers[1] = null;
  }

  /*
   * return the number of image planes in image
   */
  public static int jbg_dec_getplanes(JBG_DEC_STATE s) {
    // Holds the plane count from the first header read; before that it keeps whatever value the
    // state had.
    return s.planes;
  }
}
