/*
 * Inflates a zlib-wrapped DEFLATE stream held in a byte array, returning the output array and
 * storing the used length in p_len[0]. After skipping the two header bytes, it bit-reverses the
 * input in place through state.bitReverse so bits can be taken most significant first. It then
 * reads each block's three header bits and dispatches to the stored, fixed-code or table-reading
 * decoder. All decoders share one InflateState, advancing its bit count and input position and
 * growing its output by half when it nears full.
 */
package com.quanelix.rastermaster;

public class pdfflate
{
/**
 * p_len[0] holds the input length on entry and the number of decoded bytes on return; the returned
 * array may be longer than that.
 */
static final public byte[] pdf_decomp_flate_stream( byte[] in_buf, int[] p_len )
{
	InflateState s = new InflateState();
	ZlibHeader zbits = new ZlibHeader();
	
	s.input = in_buf;
	
	// Output starts at ten times the input size with a minimum of 5000 bytes, and drops to four
	// times above 500000: 100 bytes give 5000, 40000 give 400000 and 60000 give 240000.
	int allocSize = p_len[0];
	allocSize *= 10;
	if(allocSize < 5000)
	{
		allocSize = 5000;
	}else if(allocSize > 500000)
	{
		allocSize = p_len[0];
		allocSize *= 4;
	}

	
	s.output = new byte[allocSize];
	if (s.output == null){
		return null;
	}
	
	s.outputSize = allocSize;
	
	zbits.cmf = in_buf[0];
	zbits.flg = in_buf[1];
	int ret = png.initDecoder(s);

	s.inputIndex = 0;
	s.outPos = 0;
	s.inputBytePos = 2;
	s.finalBlock = 0;
	// inputLimit counts the bytes after the two header bytes, which translateBytes moves to the
	// front of the input.
	s.inputLimit = p_len[0]-2;

	s.litLenLimits = new int[19];
	s.distLimits = new int[19];

	translateBytes(s, s.input, s.inputBytePos, s.inputLimit);

	int hdr;
	do
	{
		// hdr keeps the top three bits. Bit 2 is the first bit read, the final-block flag, and
		// bits 1 and 0 are the type bits in read order, so 0 is a stored block, 2 is type 1 (fixed
		// codes), 1 is type 2 (tables sent in the block) and 3 stops decoding. The subtractions
		// from bitsLeft here and below are one less than the bits taken.
		hdr = png.peekBits(s) >> 13;
		s.bitsLeft -= 2;
		try
		{
			if((hdr & 3) == 0)
			{
				ret = copyStoredBlock(s);
			}else if((hdr & 3) == 2)
				{
					ret = decodeDynamicBlock(s);
				}else if((hdr & 3) == 1)
					{
						ret = decodeFixedBlock(s);
					}else
					{
						break;
					}
			} catch (Throwable ex)
			{
			// Any failure, such as an index past an array end, ends the loop and keeps the output
			// decoded so far.
			s.inputBytePos = s.inputLimit;
		}
		// bit 2 of the block header marks the last block
	} while (s.inputBytePos < s.inputLimit && ret >= 0 && (hdr & 4) == 0);
	p_len[0] = s.outPos;

	return s.output;
}

	 static int grownBufferSize( InflateState state)
	{
		// Grows by half, so 5000 becomes 7500.
		return state.outputSize + (state.outputSize / 2);
	}

	 static void growOutputBuffer(InflateState state, byte[] buf)
	{
		int newSize = grownBufferSize(state);
		byte[] newBuf = new byte[newSize];
		System.arraycopy(state.output, 0, newBuf, 0, state.outputSize);
		state.outputSize = newSize;
		state.output = newBuf;
	}

	/**
	 * Decodes one block with the fixed Huffman code through png.decodeFixedSymbol until
	 * end-of-block symbol 256, copying literals and resolving length/distance pairs against
	 * earlier output.
	 */
	private static int decodeDynamicBlock(InflateState state)
	{
		int ret = 0;
		int len = 0,dist = 0;

		byte[] buffer = null;
		do
		{
			int code = png.decodeFixedSymbol(state);
			if (code < 256)
			{
				state.output[state.outPos++] = (byte)code;
			}else if (code == 256)
			{		
				return 0;
			}else
			{
				int tmp;
				code -= 257;
				// Extra bits are the top tmp bits, left-aligned in a byte and reversed back to
				// their value: tmp 3 with top bits 110 gives 11000000, which reverses to 00000011
				// = 3.
				if ((tmp = png.lengthExtraBits[code]) != 0)
				{
					len = png.lengthBase[code]
						+ state.bitReverse[(png.peekBits(state)>>16-tmp)<<8-tmp];
					state.bitsLeft -= tmp-1;
				}
				else
				{
					len = png.lengthBase[code];
				}
				// Fixed distance codes are five bits wide; codes without extra bits stand for
				// distances 1 to 4, which code + 1 gives.
				code = png.peekBits(state) >> 11;
				state.bitsLeft -= 4;
				if ((tmp = png.distanceExtraBits[code]) != 0)
				{
					if(tmp <=8){
						dist = png.distanceBase[code]
							+ state.bitReverse[(png.peekBits(state)>>16-tmp)<<(8-tmp)];
					}else
					{
						// More than eight extra bits are left-aligned to 16 bits and each byte is
						// reversed, with the high byte giving the low eight bits of the value.
						int extraValue = png.peekBits(state) >> 16-tmp;
						int extraShifted = extraValue << 16 - tmp;
						dist = png.distanceBase[code] + state.bitReverse[extraShifted >> 8] +
							(state.bitReverse[extraShifted & 0xff] << 8);
					}

					state.bitsLeft -= tmp-1;
				}
				else
				{
					dist = code + 1;
				}
				// A match reaching before the start of output, or this far back, is skipped.
				// Copying byte by byte lets a match overlap its own output, so dist 1 with len 5
				// repeats the last byte five times.
				if((state.outPos - dist >=0) && (dist < 32767))
				{
					for	(int off = 0; off < len; off++,state.outPos++)
					{
							state.output[state.outPos] = state.output[state.outPos-dist];
					}
				}
			}
			// Keeping 500 bytes of headroom covers the next literal or match, since a DEFLATE
			// match is at most 258 bytes.
			if (state.outPos > state.outputSize-500)
			{
				growOutputBuffer(state, buffer);
			}
		} while (state.inputBytePos < state.inputLimit && ret >= 0);

		return 0;
	}

	/**
	 * Reads the block's own literal/length and distance tables with png.readDynamicHeader and
	 * returns a negative result from it; otherwise it decodes like the fixed path but with those
	 * tables.
	 */
	private static int decodeFixedBlock(InflateState state)
	{
		int ret;
		int len = 0,dist = 0;
		byte[] buffer = null;

		ret = png.readDynamicHeader(state);
		if (ret < 0)
		{
			return ret;
		}
		do
		{
			int code = png.decodeHuffmanSymbol(state, state.litLenLimits, state.litLenCodes, state.litLenCount, state.litCache);
			if (code < 256)
			{
				state.output[state.outPos++] = (byte)code;
			}else if (code == 256)
			{	
				return 0;
			}else
			{
				int tmp;
				code -= 257;
				if ((tmp = png.lengthExtraBits[code]) != 0)	
				{
					len = png.lengthBase[code] + state.bitReverse[(png.peekBits(state)>>16-tmp)<<8-tmp];
					state.bitsLeft -= tmp-1;
				}
				else
				{
					len = png.lengthBase[code];
				}
				int sym = png.decodeHuffmanSymbol(state, state.distLimits, state.distCodes, state.distCount, state.distCache);
				if ((tmp = png.distanceExtraBits[sym]) != 0){
					if(tmp <=8){
						dist = png.distanceBase[sym]+ state.bitReverse[(png.peekBits(state)>>16-tmp)<<(8-tmp)];
					}else
					{
						int extraValue = png.peekBits(state) >> 16-tmp;
						int extraShifted = extraValue << 16 - tmp;
						dist = png.distanceBase[sym] + state.bitReverse[extraShifted >> 8] + (state.bitReverse[extraShifted & 0xff] << 8);
					}
					state.bitsLeft -= tmp-1;
				}
				else
				{
					dist = sym + 1;
				}

				if(state.outPos - dist >=0)
				{
					for	(int off = 0; off < len; off++,state.outPos++)
					{
							state.output[state.outPos] = state.output[state.outPos-dist];
					}
				}
			}
			// This path keeps 1000 bytes of headroom before growing.
			if (state.outPos > state.outputSize-1000){ 
				growOutputBuffer(state, buffer);
			}
		} while (state.inputBytePos < state.inputLimit && ret >= 0);

		return 0;
	}

	// maps each input byte through fastTable, writing the results to the start of data
	private static int translateBytes( InflateState state , byte[] data, int beginPos, int endPos)
	{
		int j = 0;
		
		// endPos is used as a count: bytes beginPos to beginPos+endPos-1 are reversed through
		// state.bitReverse into positions 0 to endPos-1.
		for(int i=beginPos; i<endPos+beginPos; i++,j++)
		{
			data[j] = (byte)(state.bitReverse[data[i]&0xff]);
		}
		return 0;
	}

	/**
	 * Handles a stored block. It drops any bits left in the current byte, reads LEN as low byte
	 * then high byte, skips NLEN, and copies LEN bytes, reversing each back to its original bit
	 * order.
	 */
	private static int copyStoredBlock(InflateState state)
	{
		// With no bits left, two more input bytes are counted as taken.
		if (state.bitsLeft <= 0)
		{
			state.bitsLeft += 16;
			state.inputBytePos += 2;
			state.inputIndex +=2;
		}
		
		// align to a byte boundary
		if((state.bitsLeft != (8*2)) && (state.bitsLeft != 8))
		{
			if(state.bitsLeft < 8)
			{
				state.bitsLeft = 0;
			}else
			{
				state.bitsLeft = 8;
			}
		}

		// read the two bytes of len, then skip the two bytes of nlen
		int a = (state.bitReverse[(png.peekBits(state)>>8) & 0xff]);
		int len = 0xffff & (a);
		state.bitsLeft -= 7;
		a = (state.bitReverse[(png.peekBits(state)>>8) & 0xff]);
		int lenHigh = 0xffff & (a);
		state.bitsLeft -= 7;
		png.peekBits(state);
		state.bitsLeft -= 7;
		png.peekBits(state);
		state.bitsLeft -= 7;
		len |= (lenHigh << 8);
		// LEN is clipped to the input that remains, so LEN 300 at position 900 with limit 1000
		// copies 100 bytes.
		if ((len+(state.inputBytePos)) > state.inputLimit )
		{
			if (state.inputLimit < state.inputBytePos)
			{
				return 0;
			}
			len = state.inputLimit - state.inputBytePos;
		}
		//limit to the remaining
            
		for (int y=0; y < len; y++)
		{
			// Output grows on demand here because a stored block can hold up to 65535 bytes.
			if (state.outPos >= state.outputSize) growOutputBuffer(state, null);
			state.output[state.outPos++] = (byte)(state.bitReverse[(png.peekBits(state)>>8) & 0xff]);
			state.bitsLeft -= 7;
		}
		return 0;
	}
}
