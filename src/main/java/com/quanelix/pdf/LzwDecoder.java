/*
 * Decodes LZW-compressed data with 9 to 12 bit codes into a growing byte array; size[0] is the
 * input length on entry and the decoded length on return. readCode pulls each code from srcData,
 * tracking byte position, bit offset and remaining bits in a DECOMPSTRUCT. lzwDecode keeps a
 * 4096-entry dictionary whose entries store their last byte, their prefix code and their string
 * length. Codes 256 and 257 mean clear-table and end of data, so new entries start at 258.
 */
package com.quanelix.pdf;

import com.quanelix.rastermaster.DECOMPSTRUCT;
import com.quanelix.rastermaster.TABLEELEMENT;

final class LzwDecoder
{

	static final byte[] lzwDecode( byte[] srcData, int[] size, int earlyChange )
	{
		// Each backward walk ends with b holding the string's first byte, which extends the
		// previous string to form the next entry.
		byte b = 0;
		byte[] dst = null;
		int outIndex = 0;
		int codeLimit = size[ 0 ];
		int bytesUsed;
		int temp;
		DECOMPSTRUCT decompstruct = new DECOMPSTRUCT();
		decompstruct.setBp( 0 );
		int outsize = size[ 0 ] * 8;
		if( outsize < 4000 )
			outsize = 4000;
		TABLEELEMENT[] pTableElements = new TABLEELEMENT[ 4096 ];
		for( int k = 0; k < 4096; k++ )
			pTableElements[ k ] = new TABLEELEMENT();

		byte[] output = new byte[ outsize ];
		decompstruct.setBitsin( (short) 0 );
		decompstruct.setCodesize( (short) 9 );
		decompstruct.setBitsleft( size[ 0 ] * 8 );
		decompstruct.setCsmask( ( 1 << decompstruct.getCodesize() ) - 1 );
		int nextVal = 258;
		codeLimit = ( 1 << decompstruct.getCodesize() );
		int oldCode = 0;
		for( int k = 0; k < 256; k++ )
		{
			pTableElements[ k ].setCh( (byte) k );
			pTableElements[ k ].setCount( 1 );
			pTableElements[ k ].setPrev( -1 );
		}
		int code;
		while ( ( code = readCode( srcData, decompstruct ) ) != 257 )
		{
			if( code == 256 )
			{
				// clear-table code: reset the dictionary and the code size
				for( int k = 0; k < 256; k++ )
				{
					pTableElements[ k ].setCh( (byte) k );
					pTableElements[ k ].setCount( 1 );
					pTableElements[ k ].setPrev( -1 );
				}
				decompstruct.setCodesize( (short) 9 );
				decompstruct.setCsmask( ( 1 << decompstruct.getCodesize() ) - 1 );
				nextVal = 258;
				codeLimit = ( 1 << decompstruct.getCodesize() );
				code = readCode( srcData, decompstruct );
				if( code > 255 )
					break;
				output[ outIndex++ ] = (byte) code;
				oldCode = code;
			}
			else
			{
				// A full 4096-entry table stops decoding.
				if( nextVal >= pTableElements.length )
					break;
				// Both cases below add an entry one byte longer than the previous string; the code
				// == nextVal case also reads this count to size its output.
				pTableElements[ nextVal ].setCount( pTableElements[ oldCode ].getCount() + 1 );
				if( code < nextVal )
				{
					temp = code;
					outIndex += pTableElements[ code ].getCount();
					// The string is written backwards from its last position, following prev links
					// until a root's -1.
					bytesUsed = outIndex - 1;

					if( ( outIndex > outsize ) || ( temp + bytesUsed ) > outsize )
					{
						byte[] doutput = new byte[ outsize + 100000 ];
						System.arraycopy( output, 0, doutput, 0, outsize );
						outsize += 100000;
						output = doutput;
					}

					// walk the chain backwards, writing the string from its end
					while ( temp >= 0 )
					{
						output[ bytesUsed ] = pTableElements[ temp ].getCh();
						b = output[ bytesUsed ];
						bytesUsed--;
						temp = pTableElements[ temp ].getPrev();
					}
					pTableElements[ nextVal ].setCh( b );
					pTableElements[ nextVal ].setPrev( oldCode );
					oldCode = code;
					nextVal = nextVal + 1;

				}
				else if( code == nextVal )
				{
					// code not yet in the table: previous string plus its own first byte
					temp = oldCode;
					outIndex += pTableElements[ nextVal ].getCount();
					// The previous string fills the first count-1 positions, and its first byte is
					// repeated at outIndex-1.
					bytesUsed = outIndex - 2;

					if( ( outIndex > outsize ) || ( temp + bytesUsed ) > outsize )
					{
						byte[] doutput = new byte[ outsize + 100000 ];
						System.arraycopy( output, 0, doutput, 0, outsize );
						outsize += 100000;
						output = doutput;
					}

					while ( temp >= 0 )
					{
						output[ bytesUsed ] = pTableElements[ temp ].getCh();
						b = output[ bytesUsed ];
						bytesUsed--;
						temp = pTableElements[ temp ].getPrev();
					}

					pTableElements[ nextVal ].setCh( b );
					pTableElements[ nextVal ].setPrev( oldCode );
					output[ outIndex - 1 ] = b;
					oldCode = nextVal;
					nextVal = nextVal + 1;
				}
				else
				{
					break;
				}
				// earlyChange 1 widens codes one entry early, e.g. to 10 bits at nextVal 511
				// instead of 512; width stops at 12.
				if( nextVal == ( codeLimit - earlyChange ) )
				{
					if( decompstruct.getCodesize() != 12 )
						decompstruct.setCodesize( (short) ( decompstruct.getCodesize() + 1 ) );
					decompstruct.setCsmask( ( 1 << decompstruct.getCodesize() ) - 1 );
					codeLimit = 1 << decompstruct.getCodesize();
				}
			}
			// Growing once fewer than 2500 free bytes remain leaves room for the next string.
			if( outIndex > ( outsize - 2500 ) )
			{
				byte[] doutput = new byte[ outsize + ( outsize / 4 ) + 1000 ];
				System.arraycopy( output, 0, doutput, 0, outsize );
				outsize += outsize / 4;
				output = doutput;
			}
		}
		size[ 0 ] = outIndex;
		return output;
	}

	static final int readCode( byte[] srcData, DECOMPSTRUCT decompData )
	{
		// Returning the end code when too few bits remain stops lzwDecode even without an end
		// marker.
		if( decompData.getBitsleft() < decompData.getCodesize() )
			return 257;
		// Reads four bytes from bp big-endian, shifts the code to the bottom and masks it; with
		// 9-bit codes and bitsin 0 the shift is 23, keeping the top nine bits. Bytes past the
		// array read as 0.
		int code = ( ( ( ( byteAt( srcData, decompData.getBp() ) << 8 ) | byteAt( srcData, decompData.getBp() + 1 ) ) << 8 | byteAt( srcData, decompData.getBp() + 2 ) ) << 8 | byteAt( srcData, decompData
				.getBp() + 3 ) )
				>> ( 32 - decompData.getCodesize() - decompData.getBitsin() ) & decompData.getCsmask();

		// One byte is counted now and the other codesize-8 bits go to bitsin, which carries whole
		// bytes into bp.
		decompData.setBitsin( (short) ( decompData.getBitsin() + ( decompData.getCodesize() - 8 ) ) );
		decompData.setBp( decompData.getBp() + 1 );
		while ( decompData.getBitsin() > 7 )
		{
			decompData.setBitsin( decompData.getBitsin() - 8 );
			decompData.setBp( decompData.getBp() + 1 );
		}
		decompData.setBitsleft( decompData.getBitsleft() - decompData.getCodesize() );
		return code;
	}

	private static int byteAt( byte[] srcData, int index )
	{
		return index < srcData.length ? srcData[ index ] & 0xff : 0;
	}

}
