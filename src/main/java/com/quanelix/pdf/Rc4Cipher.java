/*
 * RC4 over the 256-entry permutation in an IndexRange: initKey runs key scheduling and resets both
 * indices, then crypt XORs keystream into data in place, saving the indices so the next call
 * continues the stream.
 */
package com.quanelix.pdf;

final class Rc4Cipher
{

	static final int initKey( IndexRange pIndex, byte[] pass, int passLen )
	{
		int id2, tmp, passInc = 0;
		id2 = 0;
		int[] m = pIndex.indices;
		pIndex.last = 0;
		pIndex.first = 0;
		for( int ii = 0; ii < 256; ii++ )
			m[ ii ] = ii;
		for( int ii = 0; ii < 256; ii++ )
		{
			tmp = m[ ii ];
			// Masking with 0xff makes negative key bytes add as unsigned values.
			id2 = ( pass[ passInc ] + tmp + id2 ) & 0xff;
			m[ ii ] = m[ id2 ];
			m[ id2 ] = tmp;
			if( ++passInc == passLen )
				passInc = 0;
		}
		return 0;
	}

	static int crypt( IndexRange pIndex, byte[] pData, int d, int len )
	{
		int x, y;
		int first = pIndex.first;
		int last = pIndex.last;
		int pos = d;
		int[] m = pIndex.indices;
		while ( len-- != 0 )
		{
			first = ( first + 1 ) & 0xff;
			x = m[ first ];
			last = ( last + x ) & 0xff;
			y = m[ last ];
			m[ last ] = x;
			m[ first ] = y;
			pData[ pos++ ] ^= m[ ( x + y ) & 0xff ];
		}
		pIndex.first = first;
		pIndex.last = last;
		return 0;
	}

}
