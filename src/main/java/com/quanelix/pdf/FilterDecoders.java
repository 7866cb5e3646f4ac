/*
 * Decodes ASCII85 and RunLength filtered stream data into newly allocated byte arrays. Both
 * methods treat size as an in/out parameter: size[0] gives how many leading bytes of srcData to
 * read, and on return holds how many bytes of the returned, larger array are valid. ascii85Decode
 * also rewrites srcData in place.
 */
package com.quanelix.pdf;

final class FilterDecoders
{

	static final byte[] ascii85Decode( byte[] srcData, int[] size )
	{
		int outsize =  size[ 0 ] * 10 + 2000 ;
		if( outsize < 2000 )
			outsize = 2000;
		byte[] output = new byte[ outsize ];
		int j = 0;
		// compact the input in place up to the '~' of the end marker, dropping line breaks and
		// characters below '!'
		for( int k = 0; k < size[ 0 ]; k++ )
		{
			if( srcData[ k ] == '~' )
				break;
			if( ( srcData[ k ] != 0xd ) && ( srcData[ k ] != 0xa ) )
			{
				if( ( srcData[ k ] & 0xff ) >= '!' )
				{
					srcData[ j++ ] = srcData[ k ];
				}
			}
		}
		// From here size[0] is the compacted length, not the original one.
		size[ 0 ] = j;
		int firstByte = 0, secondByte = 0, thirdByte = 0, fourthByte = 0, fifthByte = 0;
		int outIndex = 0;
		int index = 0;
		while ( index < size[ 0 ] )
		{
			while ( ( index < size[ 0 ] ) && ( ( srcData[ index ] & 0xff ) < '!' ) )
			{
				index++;
			}
			if( index >= size[ 0 ] )
				break;
			int groupBytes = 4;
			// 'z' stands for a group of four zero bytes
			if( srcData[ index ] == 122 )
			{
				firstByte = secondByte = thirdByte = fourthByte = fifthByte = 0;
				index++;
			}
			else
			{
				int remaining = size[ 0 ] - index;
				// A short final group of n characters yields n - 1 bytes, with missing digits
				// padded by digitAt, so three characters give groupBytes 2.
				if( remaining < 5 )
					groupBytes = remaining - 1;
				firstByte = digitAt( srcData, index++, size[ 0 ] );
				secondByte = digitAt( srcData, index++, size[ 0 ] );
				thirdByte = digitAt( srcData, index++, size[ 0 ] );
				fourthByte = digitAt( srcData, index++, size[ 0 ] );
				fifthByte = digitAt( srcData, index++, size[ 0 ] );
			}
			int result = firstByte;
			result *= 85;
			result += secondByte;
			result *= 85;
			result += thirdByte;
			result *= 85;
			result += fourthByte;
			result *= 85;
			result += fifthByte;
			// Emits the top groupBytes bytes high first: four bytes use shifts 24, 16, 8 and 0,
			// two bytes only 24 and 16.
			for( int shift = 24; shift >= 32 - groupBytes * 8; shift -= 8 )
			{
				output[ outIndex++ ] = (byte) ( result >> shift );
			}
		}
		size[ 0 ] = outIndex;
		return output;
	}

	private static int digitAt( byte[] srcData, int index, int end )
	{
		// Positions past end read as 'u', digit 84.
		return index < end ? ( srcData[ index ] & 0xff ) - '!' : 'u' - '!';
	}

	static final byte[] runLengthDecode( byte[] srcData, int[] size )
	{
		int outSize =  size[ 0 ] * 4 + 2000 ;
		if( outSize < 2000 )
			outSize = 2000;
		byte[] output = new byte[ outSize ];
		int index = 0;
		int outIndex = 0;
		int bytesToCopy, byteToRepeat;
		while ( index < size[ 0 ] )
		{
			// A length byte 0..127 copies the next length+1 bytes, 129..255 repeats one byte
			// 257-length times, and 128 ends the data.
			bytesToCopy = srcData[ index++ ] & 0xff;
			if( bytesToCopy < 128 )
			{
				bytesToCopy += 1;
				if( ( bytesToCopy + index ) > size[ 0 ] )
				{
					bytesToCopy =  size[ 0 ] - index ;
				}
				for( int i = 0; i < bytesToCopy; i++ )
				{
					output[ outIndex++ ] = srcData[ index++ ];
				}
			}
			else if( bytesToCopy > 128 )
			{
				if( index >= size[ 0 ] )
					break;
				byteToRepeat = srcData[ index++ ] & 0xff;
				// XOR with 0xff plus 2 gives 257 - length, so 0xfe becomes 3 copies.
				bytesToCopy ^= 0xff;
				bytesToCopy += 2;
				for( int i = 0; i < bytesToCopy; i++ )
				{
					output[ outIndex++ ] = (byte) byteToRepeat;
				}
			}
			else
			{
				break;
			}
			// One run adds at most 128 bytes, so 300 bytes of headroom covers the next run.
			if( ( outIndex + 300 ) > outSize )
			{
				byte[] newOutput = new byte[ outSize + 20000 ];
				System.arraycopy( output, 0, newOutput, 0, outSize );
				outSize += 20000;
				output = newOutput;
			}
		}
		size[ 0 ] = outIndex;
		return output;
	}

}
