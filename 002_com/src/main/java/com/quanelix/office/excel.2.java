package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import java.util.Locale;

/**
 * Format filter for spreadsheet documents. The methods shown here resolve a cell's format index
 * against the format records held in a BiffContext.
 */
public final class excel extends FormatFilter implements DocumentInputInterface
{
	// Maps the format string stored for format index bfi to a built-in format id and sets the locale it names
	private static int detectBuiltinFormatId (int bfi,BiffContext c,Locale [] localeArray)
	{
		// English is the default locale. The caller gets a locale even when no record matches or
		// the method returns early.
		localeArray[0]=Locale.ENGLISH;

		// Scans imagesInfo up to the first entry whose payload is null, which marks the end of the
		// records. The scan relies on that entry being present. A duplicate idA resolves to the
		// first entry that has it.
		int index=0;
		while(null!=c.imagesInfo[index].payload)
		{
			if(c.imagesInfo[index].idA==bfi)
				break;
			else
				index++;
		}
		// After the scan, index points either at the matching record or at the end marker.
		Chunk2 chunk=c.imagesInfo[index];
		// With no matching record the index comes back unchanged and the locale stays English.
		if(null==chunk.payload)  // no format record with this index
			return bfi;

		// bfi is overwritten by the matching below, so the index as passed in is kept here for the
		// catch block to return.
		final int storedIndex = bfi;
		// Every pattern below reads fixed offsets without checking the length first. Reading past
		// the end of a short payload throws, and the catch then returns storedIndex.
		try
		{

		// Check for locale codes such as [$-407]
		if((chunk.payload[0] == '[') &&
				(chunk.payload[1] == '$') && (chunk.payload[2] == '-') &&
				(chunk.payload[6] == ']') &&
				(chunk.payload[3] == '4'))
		{
			// The characters after "[$-4" choose the locale. Any other code leaves English in
			// place, and matching goes on either way.
			if(chunk.payload[4] == '0')
			{
				if(chunk.payload[5] == '7')
				{
					localeArray[0] = Locale.GERMAN;
				}
				else if((chunk.payload[5] == 'A') ||
						(chunk.payload[5] == 'a'))
				{
					localeArray[0] = new Locale ("Spain"); //$NON-NLS-1$
				}
				else if((chunk.payload[5] == 'C') ||
						(chunk.payload[5] == 'c'))
				{
					localeArray[0] = Locale.FRENCH;
				}
			}
			else if(chunk.payload[4] == '1')
			{
				if((chunk.payload[5] == '0'))
				{
					localeArray[0] = Locale.ITALIAN;
				}
			}
		}

		//Format string "0.0%"
		if((chunk.payload[0] & 0xff) == '0' &&
				(chunk.payload[1] & 0xff) == '.' &&
				(chunk.payload[2] & 0xff) == '0' &&
				(chunk.payload[3] & 0xff) == '%')
		{
			// This value is final. The later matching chain sits in the else branch and never sees
			// a "0.0%" string.
			bfi = 164;
		}
		else
		{
			//Format string "0#\0"
			if( (chunk.payload[0] & 0xff) == '0' &&
			         (chunk.payload[1] & 0xff) == '#' &&
			         (chunk.payload[2] & 0xff) == 0x00)
			{
				// This branch and the next do not return, so the chain that follows still runs and
				// a later match there replaces the value.
				bfi = 202;
			}
			else if((chunk.payload[0] & 0xff) == 'm' && (chunk.payload[1] & 0xff) == 'm' &&
			        (chunk.payload[2] & 0xff) == 'm' && (chunk.payload[3] & 0xff) == 'm' && (chunk.payload[6] & 0xff) == 'y' &&
					(chunk.payload[7] & 0xff) == 'y' && (chunk.payload[8] & 0xff) == 'y' && (chunk.payload[9] & 0xff) == 'y')
			{
				bfi = 205;
			}
			//Format strings starting with "0.0", told apart by their length
			else if((chunk.payload[0] & 0xff) == '0' && (chunk.payload[1] & 0xff) == '.' && (chunk.payload[2] & 0xff) == '0')
			{
				int dp;
				int xj = 0;
				// Counts bytes up to the first zero byte. For example, "0.00E+00" gives 8 and
				// "0.0" gives 3. A payload with no zero byte runs off the end and falls back to
				// storedIndex.
				while(0x0000 != (chunk.payload[xj] & 0xff))
					xj++;

				dp = xj;

				if(8 == dp)  //0.00E+00		0.00E-00
				{
					bfi = 168;
				}
				else if(6 == dp && '0' == (chunk.payload[4] & 0xff))
				{
					bfi = 170;
				}
				else if( (17 == dp && ('0' == (chunk.payload[4] & 0xff))) ||
						 (5 == dp) )
				{
					bfi = 163;
				}
				else if(3 == dp)
				{
					bfi = 171;
				}
				else
				{
					// Any other length, such as 4 for "0.00", gets the fallback 2.
					bfi = 2;
				}
				// Returns at once. The matching chain below is skipped for every "0.0" prefix.
				return bfi;
			}
			else if (('0' == (chunk.payload[2] & 0xff)) && ('.' == (chunk.payload[3] & 0xff)) && ('0' == (chunk.payload[4] & 0xff)) )
			{
				if( (chunk.payload[1] & 0xff) == '+' )
				{
					bfi = 197;
				}
				else if( (chunk.payload[1] & 0xff) == '-' )
				{
					bfi = 198;
				}
				return bfi;
			}
			else if( 0x005c == ((chunk.payload[0] & 0xff)) &&('0' == (chunk.payload[2] & 0xff)))
			{
				if( (chunk.payload[1] & 0xff) == '+' )
				{
					bfi = 199;
				}
				else if( (chunk.payload[1] & 0xff) == '-' )
				{
					bfi = 200;
				}
				else if( (chunk.payload[1] & 0xff) == 'V' )
				{
					bfi = 201;
				}
				return bfi;
			}
			else if( (chunk.payload[0] & 0xff) =='$' )
			{
				if( ',' == (chunk.payload[12] & 0xff))
				{
					bfi = 5;
				}
				else if( 'd' == (chunk.payload[12] & 0xff) )
				{
					bfi = 6;
				}
				else if('(' == (chunk.payload[13] & 0xff) )
				{
					bfi = 7;
				}
				else if ('[' == (chunk.payload[13] & 0xff))
				{
					bfi = 8;
				}
				else if(('#' == (chunk.payload[1] & 0xff) &&
						',' == (chunk.payload[2] & 0xff) &&
						'.' == (chunk.payload[6] & 0xff)) &&
						'0' == (chunk.payload[7] & 0xff) )
				{
					bfi = 8;
				}
				else if(('#' == (chunk.payload[1] & 0xff) &&
						',' == (chunk.payload[2] & 0xff)) &&
						('#' == (chunk.payload[3] & 0xff) &&
								'#' == (chunk.payload[4] & 0xff)))
				{
					bfi = 42;
				}
				return bfi;
			}
			else if( (chunk.payload[0] & 0xff) == '[' && (chunk.payload[1] & 0xff) == '$' )
			{
				if( 'd' == (chunk.payload[7] & 0xff)  &&
						'm' == (chunk.payload[9] & 0xff) && ('m' == (chunk.payload[10] & 0xff)) && (('m' == (chunk.payload[11] & 0xff))) )
				{
					if( ';' == (chunk.payload[12] & 0xff))
					{
						bfi = 166;
						return bfi;
					}
					else if('/' == (chunk.payload[12] & 0xff) && (('y' == (chunk.payload[13] & 0xff))) &&
							(('y' == (chunk.payload[14] & 0xff)) && ((';' == (chunk.payload[15] & 0xff)))))
					{
						bfi = 162;
						return bfi;
					}
					else if('/' == (chunk.payload[12] & 0xff) && (('y' == (chunk.payload[13] & 0xff))) &&
							(('y' == (chunk.payload[14] & 0xff)) && (('y' == (chunk.payload[15] & 0xff))) &&
							(('y' == (chunk.payload[16] & 0xff)))))
					{
						bfi = 221;
						return bfi;
					}
				}
				else if(('d' == (chunk.payload[7] & 0xff) ) && (('d' == (chunk.payload[8] & 0xff))) &&
						('m' == (chunk.payload[11] & 0xff)) && (('m' == (chunk.payload[12] & 0xff))) && (('m' == (chunk.payload[13] & 0xff))) &&
						(('m' == (chunk.payload[14] & 0xff))) && (('y' == (chunk.payload[17] & 0xff))) && (('y' == (chunk.payload[18] & 0xff))) &&
						(('y' == (chunk.payload[19] & 0xff))) && (('y' == (chunk.payload[20] & 0xff))) )
				{
					bfi = 172;
					return bfi;
				}
				else if(('d' == (chunk.payload[7] & 0xff) ) && (('d' == (chunk.payload[8] & 0xff))) &&
						('m' == (chunk.payload[11] & 0xff)) && (('m' == (chunk.payload[12] & 0xff))) && (('m' == (chunk.payload[13] & 0xff))) &&
						(('y' == (chunk.payload[16] & 0xff))) && (('y' == (chunk.payload[17] & 0xff))) )
				{
					bfi = 173;
					return bfi;
				}
				else if(('m' == (chunk.payload[7] & 0xff) ) && (('m' == (chunk.payload[8] & 0xff))) &&
						('m' == (chunk.payload[9] & 0xff)) && (('/' == (chunk.payload[10] & 0xff))) && (('y' == (chunk.payload[11] & 0xff))) &&
						(('y' == (chunk.payload[12] & 0xff))))
				{
					bfi = 196;
					return bfi;
				}
				else if(('m' == (chunk.payload[7] & 0xff) ) && (('m' == (chunk.payload[8] & 0xff))) &&
						('m' == (chunk.payload[9] & 0xff)) && (('m' == (chunk.payload[10] & 0xff))) && (('/' == (chunk.payload[11] & 0xff))) &&
						(('y' == (chunk.payload[12] & 0xff))) && (('y' == (chunk.payload[13] & 0xff))))
				{
					bfi = 219;
					return bfi;
				}
				else if(('m' == (chunk.payload[7] & 0xff) ) && (('m' == (chunk.payload[8] & 0xff))) &&
						('m' == (chunk.payload[9] & 0xff)) && (('m' == (chunk.payload[10] & 0xff))) &&
						//Month Day Year
						(('d' == (chunk.payload[13] & 0xff))) && (('y' == (chunk.payload[18] & 0xff))) &&
						(('y' == (chunk.payload[19] & 0xff))) && (('y' == (chunk.payload[20] & 0xff))) && (('y' == (chunk.payload[21] & 0xff))) )
				{
					bfi = 179;
					return bfi;
				}
				else if( ('m' == (chunk.payload[7] & 0xff) ) && (('m' == (chunk.payload[8] & 0xff))) &&
						('m' == (chunk.payload[9] & 0xff)) && (('m' == (chunk.payload[10] & 0xff))) &&
						(('d' == (chunk.payload[13] & 0xff))) && (('d' == (chunk.payload[14] & 0xff))) &&
						(',' == (chunk.payload[16] & 0xff)) && (('y' == (chunk.payload[19] & 0xff))) &&
						(('y' == (chunk.payload[20] & 0xff))) && (('y' == (chunk.payload[21] & 0xff))) && (('y' == (chunk.payload[22] & 0xff))))
				{
					bfi = 179;
					return bfi;
				}
				else if(('d' == (chunk.payload[7] & 0xff) ) && ('.' == (chunk.payload[9] & 0xff)) && (' ' == (chunk.payload[11] & 0xff) ) &&
						(('m' == (chunk.payload[12] & 0xff))) && (('m' == (chunk.payload[13] & 0xff))) && (('m' == (chunk.payload[14] & 0xff))) &&
						(('m' == (chunk.payload[15] & 0xff))) && (' ' == (chunk.payload[17] & 0xff) ) &&
						(('y' == (chunk.payload[18] & 0xff))) && (('y' == (chunk.payload[19] & 0xff))) && (('y' == (chunk.payload[20] & 0xff))) &&
						(('y' == (chunk.payload[21] & 0xff))) )
				{
					bfi = 182;
					return bfi;
				}
				else if(('d' == (chunk.payload[7] & 0xff) ) && (' ' == (chunk.payload[9] & 0xff)) && (('m' == (chunk.payload[10] & 0xff))) &&
						(('m' == (chunk.payload[11] & 0xff))) && (('m' == (chunk.payload[12] & 0xff))) && (('m' == (chunk.payload[13] & 0xff))) &&
						(' ' == (chunk.payload[17] & 0xff) ) &&
						(('y' == (chunk.payload[18] & 0xff))) && (('y' == (chunk.payload[19] & 0xff))) && (('y' == (chunk.payload[20] & 0xff))) &&
						(('y' == (chunk.payload[21] & 0xff))) )
				{
					bfi = 182;
					return bfi;
				}
				else if(('d' == (chunk.payload[7] & 0xff) ) && (('m' == (chunk.payload[10] & 0xff))) &&
						(('m' == (chunk.payload[11] & 0xff))) && (('m' == (chunk.payload[12] & 0xff))) &&
						(('y' == (chunk.payload[15] & 0xff))) && (('y' == (chunk.payload[16] & 0xff))) &&
						(('y' == (chunk.payload[17] & 0xff))) && (('y' == (chunk.payload[18] & 0xff))) )
				{
					bfi = 190;
					return bfi;
				}
				else if(('d' == (chunk.payload[7] & 0xff) ) && ('-' == (chunk.payload[9] & 0xff)) && (('m' == (chunk.payload[10] & 0xff))) &&
						(('m' == (chunk.payload[11] & 0xff))) && (('m' == (chunk.payload[12] & 0xff))) && ('-' == (chunk.payload[14] & 0xff)) &&
						(('y' == (chunk.payload[15] & 0xff))) && (('y' == (chunk.payload[16] & 0xff))) && (('y' == (chunk.payload[17] & 0xff))) &&
						(('y' == (chunk.payload[18] & 0xff))) )
				{
					bfi = 183;
					return bfi;
				}
				else if(chunk.payload[2] == 0xffffffac && chunk.payload[3] == 32 && chunk.payload[8] == 32 && chunk.payload[9] == '#' &&
						chunk.payload[11] == '#' && chunk.payload[12] == '#')
				{
					bfi = 187;
					return bfi;
				}
				else if(('R' == (chunk.payload[2] & 0xff) ) && ('-' == (chunk.payload[3] & 0xff)) )
				{
					bfi = 186;
					return bfi;
				}
				else if(('d' == (chunk.payload[8] & 0xff) ) && (('d' == (chunk.payload[11] & 0xff))) &&
						(('m' == (chunk.payload[16] & 0xff))) && (('m' == (chunk.payload[19] & 0xff))) &&
						(('d' == (chunk.payload[22] & 0xff))) && (('d' == (chunk.payload[23] & 0xff))) &&
						(('y' == (chunk.payload[28] & 0xff))) && (('y' == (chunk.payload[31] & 0xff))) )
				{
					bfi = 192;
					return bfi;
				}
				else if(('m' == (chunk.payload[9] & 0xff) ) && (('d' == (chunk.payload[11] & 0xff))) &&
						(('y' == (chunk.payload[13] & 0xff))) && (('y' == (chunk.payload[14] & 0xff))) &&
						(('y' == (chunk.payload[15] & 0xff))) && (('y' == (chunk.payload[16] & 0xff))) &&
						(('h' == (chunk.payload[19] & 0xff))) && (('m' == (chunk.payload[21] & 0xff))) &&
						(('m' == (chunk.payload[22] & 0xff))) && (('s' == (chunk.payload[24] & 0xff))) &&
						(('s' == (chunk.payload[25] & 0xff))) && (('A' == (chunk.payload[28] & 0xff))) )
				{
					bfi = 223;
					return bfi;
				}
				else if(('m' == (chunk.payload[10] & 0xff) ) && (('d' == (chunk.payload[12] & 0xff))) &&
						(('y' == (chunk.payload[14] & 0xff))) && (('y' == (chunk.payload[15] & 0xff))) &&
						(('y' == (chunk.payload[16] & 0xff))) && (('y' == (chunk.payload[17] & 0xff))) &&
						(('h' == (chunk.payload[19] & 0xff))) && (('m' == (chunk.payload[21] & 0xff))) &&
						(('m' == (chunk.payload[22] & 0xff))) && (('s' == (chunk.payload[24] & 0xff))) &&
						(('s' == (chunk.payload[25] & 0xff))) && (('A' == (chunk.payload[27] & 0xff))) )
				{
					bfi = 223;
					return bfi;
				}
				else if( ('d' == (chunk.payload[7] & 0xff) ) && (('m' == (chunk.payload[10] & 0xff))) &&
						(('m' == (chunk.payload[11] & 0xff))) && (('m' == (chunk.payload[12] & 0xff))))
				{
					bfi = 15;
					return bfi;
				}
			}

			// Formats not settled above are matched here
			if( (chunk.payload[0] & 0xff) == 'd' && (chunk.payload[1] & 0xff) == 'd' && chunk.payload[4] == 'm' &&
					chunk.payload[5] == 'm' && chunk.payload[6] == 'm' && chunk.payload[9] == 'y' && chunk.payload[10] == 'y')
			{
				bfi = 173;
			}
			else if( (chunk.payload[0] & 0xff) == 'd' && chunk.payload[2] == '-' && chunk.payload[3] == 'm' && chunk.payload[4] == 'm'
					&& chunk.payload[5] == 'm' && chunk.payload[7] == '-' && chunk.payload[8] == 'y' && chunk.payload[9] == 'y')
			{
				bfi = 173;
			}
			else if (chunk.idB == 5 && (chunk.payload[0] & 0xff) == 'd' && (chunk.payload[1] & 0xff) == 'd'
					&& (chunk.payload[2] & 0xff) == '/' && (chunk.payload[3] & 0xff) == 'm' && (chunk.payload[4] & 0xff) == 'm')
			{
				bfi = 188;
			}
			else if( (chunk.payload[0] & 0xff) == 'd' && (chunk.payload[1] & 0xff) == 'd' &&
					 chunk.payload[2] == '/' && chunk.payload[3] == 'm' && chunk.payload[4] == 'm' &&
					 chunk.payload[5] == '/' && chunk.payload[6] == 'y' && chunk.payload[7] == 'y')
			{
				bfi = 189;
			}
			else if(('d' == (chunk.payload[0] & 0xff) ) && (('m' == (chunk.payload[3] & 0xff))) &&
					(('m' == (chunk.payload[4] & 0xff))) && (('m' == (chunk.payload[5] & 0xff))) &&
					(('y' == (chunk.payload[8] & 0xff))) && (('y' == (chunk.payload[9] & 0xff))) &&
					(('y' == (chunk.payload[10] & 0xff))) && (('y' == (chunk.payload[11] & 0xff))) )
			{
				bfi = 190;
			}
			else if( (chunk.payload[0] & 0xff) == 'd' && (chunk.payload[1] & 0xff) == 'd' &&
					 chunk.payload[2] == '/' && chunk.payload[3] == 'm' && chunk.payload[4] == 'm' &&
					 chunk.payload[5] == '/' && chunk.payload[6] == 'y' && chunk.payload[7] == 'y' &&
					 chunk.payload[8] == 'y' && chunk.payload[9] == 'y')
			{
				bfi = 191;
			}
			else if( ('m' == (chunk.payload[0] & 0xff) ) && (('m' == (chunk.payload[1] & 0xff))) &&
					( '/' == (chunk.payload[2] & 0xff)) &&
					 (('d' == (chunk.payload[3] & 0xff))) && (('d' == (chunk.payload[4] & 0xff))) &&
					 ('/' == (chunk.payload[5] & 0xff)) &&
					 (('y' == (chunk.payload[6] & 0xff))) && (('y' == (chunk.payload[7] & 0xff))) &&
					 (('y' == (chunk.payload[8] & 0xff))) && (('y' == (chunk.payload[9] & 0xff))) )

			{
				bfi = 193;
			}
			else if( ('y' == (chunk.payload[0] & 0xff) ) && (('y' == (chunk.payload[1] & 0xff))) &&
					 (('y' == (chunk.payload[2] & 0xff))) && (('y' == (chunk.payload[3] & 0xff))) &&
					 ('/' == (chunk.payload[4] & 0xff)) &&
					 (('m' == (chunk.payload[5] & 0xff))) && (('m' == (chunk.payload[6] & 0xff))) &&
					 ('/' == (chunk.payload[7] & 0xff)) &&
					 (('d' == (chunk.payload[8] & 0xff))) && (('d' == (chunk.payload[9] & 0xff))) )
			{
				bfi = 222;
			}
			else if(('d' == (chunk.payload[0] & 0xff)) && (0 == (chunk.payload[1] & 0xff)))
			{
				bfi = 204;
			}
			else if(('m' == (chunk.payload[0] & 0xff)) && ('/' == (chunk.payload[1] & 0xff)) &&
					('d' == (chunk.payload[2] & 0xff)) && (0 == (chunk.payload[3] & 0xff)))
			{
				bfi = 220;
			}
			//Currency symbol byte 0xac or 0xa5 after "[?$?"
			else if(('[' == (chunk.payload[0] & 0xff)) && ('$' == (chunk.payload[2] & 0xff)) &&
					(0xac == (chunk.payload[4] & 0xff)))
			{
				bfi = 208;
			}
			else if(('[' == (chunk.payload[0] & 0xff)) && ('$' == (chunk.payload[2] & 0xff)) &&
					(0xa5 == (chunk.payload[4] & 0xff)))
			{
				bfi = 210;
			}
			else if(('[' == (chunk.payload[0] & 0xff)) && ('$' == (chunk.payload[1] & 0xff)) &&
					('$' == (chunk.payload[2] & 0xff)))
			{
				bfi = 175;
			}
			else if((0x005c == (chunk.payload[0] & 0xff)) && ('$' == (chunk.payload[1] & 0xff)) &&
					('#' == (chunk.payload[2] & 0xff)) &&
					(('.' == (chunk.payload[6] & 0xff)) ||
					 (',' == (chunk.payload[3] & 0xff)) && ('.' == (chunk.payload[7] & 0xff))))
			{
				bfi = 175;
			}
			//Pound sign (byte 0xa3) formats
			else if(('[' == (chunk.payload[0] & 0xff)) && ('$' == (chunk.payload[1] & 0xff)) &&
					(0xa3 == (chunk.payload[2] & 0xff)))
			{
				bfi = 209;
			}
			else if((0xa3 == (chunk.payload[0] & 0xff)) &&
					(('#' == (chunk.payload[1] & 0xff)) || ('0' == (chunk.payload[1] & 0xff))) &&
					('.' == (chunk.payload[6] & 0xff)))
			{
				bfi = 209;
			}
			else if((0xa3 == (chunk.payload[0] & 0xff)) &&
					(('#' == (chunk.payload[1] & 0xff)) || ('0' == (chunk.payload[1] & 0xff))) ||
					(0xa3 == (chunk.payload[1] & 0xff)) &&
					(('#' == (chunk.payload[3] & 0xff)) || ('0' == (chunk.payload[3] & 0xff))))
			{
				bfi = 215;
			}
			//Yen sign (byte 0xa5)
			else if((0xa5 == (chunk.payload[0] & 0xff)) &&
					(('#' == (chunk.payload[1] & 0xff)) || ('0' == (chunk.payload[1] & 0xff))))
			{
				bfi = 211;
			}
			else if(('R' == (chunk.payload[0] & 0xff)) && ('#' == (chunk.payload[3] & 0xff)) &&
					('0' == (chunk.payload[7] & 0xff)))
			{
				bfi = 186;
			}
			else if(('[' == (chunk.payload[0] & 0xff)) && ('$' == (chunk.payload[1] & 0xff)) &&
					('m' == (chunk.payload[7] & 0xff)))
			{
				if(('m' == (chunk.payload[8] & 0xff)) && ('m' == (chunk.payload[9] & 0xff)))
				{
					bfi = 17;
				}
			}
			else if(('#' == (chunk.payload[0] & 0xff)) && ('#' == (chunk.payload[2] & 0xff)) &&
					('.' == (chunk.payload[5] & 0xff)))
			{
				// If the idB and payload tests below all fail, bfi stays as passed in.
				if(('0' == (chunk.payload[6] & 0xff)) && ('0' != (chunk.payload[7] & 0xff)))
				{
					bfi = 171;
				}
				else if((0 != (chunk.payload[8] & 0xff)) && (';' != (chunk.payload[8] & 0xff)))
				{
					if(12 == chunk.idB)
					{
						bfi = 168;
					}
					else if(13 == chunk.idB)
					{
						if((0xac == (chunk.payload[10] & 0xff)) && (' ' == (chunk.payload[11] & 0xff)))
						{
							bfi = 180;
						}
						else
						{
							bfi = 169;
						}
					}
					else if(('U' == (chunk.payload[10] & 0xff)) && ('S' == (chunk.payload[11] & 0xff)) &&
							('D' == (chunk.payload[12] & 0xff)))
					{
						bfi = 178;
					}
					else if(10 == chunk.idB && ('0' == (chunk.payload[6] & 0xff)) && ('0' == (chunk.payload[7] & 0xff)) &&
							('0' == (chunk.payload[8] & 0xff)) && ('0' == (chunk.payload[9] & 0xff)))
					{
						bfi = 170;
					}
					else if(('0' == (chunk.payload[6] & 0xff)) && ('0' == (chunk.payload[7] & 0xff)) &&
							('0' == (chunk.payload[8] & 0xff)))
					{
						bfi = 185;
					}
				}
				else
				{
					bfi = 4;
				}
			}
			else if(('#' == (chunk.payload[0] & 0xff)) && ('#' == (chunk.payload[2] & 0xff)) &&
					('#' == (chunk.payload[3] & 0xff)))
			{
				if('d' == (chunk.payload[7] & 0xff))
				{
					bfi = 225;
				}
				else if('y' == (chunk.payload[7] & 0xff))
				{
					bfi = 226;
				}
				else
				{
					bfi = 3;
				}
			}
			else if(('#' == (chunk.payload[0] & 0xff)) && ('#' == (chunk.payload[1] & 0xff)) &&
					('#' == (chunk.payload[2] & 0xff)) && ('0' == (chunk.payload[3] & 0xff)))
			{
				bfi = 1;
			}
			else if(('0' == (chunk.payload[0] & 0xff)) && ('.' == (chunk.payload[1] & 0xff)) &&
					('0' == (chunk.payload[2] & 0xff)) && ('0' == (chunk.payload[3] & 0xff)) &&
					('0' == (chunk.payload[4] & 0xff)) && ('0' == (chunk.payload[5] & 0xff)) &&
					('%' == (chunk.payload[6] & 0xff)))
			{
				bfi = 213;
			}
			else if(('#' == (chunk.payload[0] & 0xff)) && ('#' == (chunk.payload[1] & 0xff)) &&
					('#' == (chunk.payload[2] & 0xff)) && (',' == (chunk.payload[3] & 0xff)) &&
					('#' == (chunk.payload[4] & 0xff)) && ('#' == (chunk.payload[5] & 0xff)) &&
					('0' == (chunk.payload[6] & 0xff)))
			{
				bfi = 212;
			}
			else if(('"' == (chunk.payload[0] & 0xff)) && ('R' == (chunk.payload[1] & 0xff)) &&
					('"' == (chunk.payload[2] & 0xff)) && ('#' == (chunk.payload[5] & 0xff)) &&
					('0' == (chunk.payload[9] & 0xff)) && ('.' == (chunk.payload[10] & 0xff)))
			{
				bfi = 214;
			}
			else if(('m' == (chunk.payload[0] & 0xff)) && ('m' == (chunk.payload[1] & 0xff)) &&
					('m' == (chunk.payload[2] & 0xff)) && ('m' == (chunk.payload[3] & 0xff)) &&
					('d' == (chunk.payload[6] & 0xff)) &&
					('y' == (chunk.payload[11] & 0xff)) && ('y' == (chunk.payload[12] & 0xff)) &&
					('y' == (chunk.payload[13] & 0xff)) && ('y' == (chunk.payload[14] & 0xff)))
			{
				bfi = 179;
			}
			else if(('m' == (chunk.payload[0] & 0xff)) && ('m' == (chunk.payload[1] & 0xff)) &&
					('m' == (chunk.payload[2] & 0xff)))
			{
				bfi = 17;
			}
			else if(('m' == (chunk.payload[0] & 0xff)) && ('m' == (chunk.payload[1] & 0xff)) &&
					('d' == (chunk.payload[3] & 0xff)))
			{
				bfi = 184;
			}
			else if(('m' == (chunk.payload[0] & 0xff)) && ('d' == (chunk.payload[2] & 0xff)) &&
					('y' == (chunk.payload[4] & 0xff)) && (';' == (chunk.payload[6] & 0xff)))
			{
				bfi = 184;
			}
			else if((('M' == (chunk.payload[0] & 0xff) ) || ('m' == (chunk.payload[0] & 0xff)) ) &&
					(('D' == (chunk.payload[2] & 0xff) ) || ('d' == (chunk.payload[2] & 0xff)) ) &&
					(('Y' == (chunk.payload[4] & 0xff) ) || ('y' == (chunk.payload[4] & 0xff)) ))
			{
				bfi = 14;
			}
			else if(('P' == (chunk.payload[0] & 0xff) ) && (('e' == (chunk.payload[1] & 0xff))) &&
					(('r' == (chunk.payload[2] & 0xff))) && (('i' == (chunk.payload[3] & 0xff))) )
			{
				bfi = 160;
			}
			else if( ('_' == (chunk.payload[0] & 0xff) ) && (('(' == (chunk.payload[1] & 0xff))) )
			{
				if(('*' == (chunk.payload[2] & 0xff) ) && (('0' == (chunk.payload[8] & 0xff))) )
				{
					bfi = 41;
				}
				else if(('*' == (chunk.payload[2] & 0xff) ) && (('.' == (chunk.payload[8] & 0xff))) )
				{
					bfi = 43;
				}
				else if(('$' == (chunk.payload[2] & 0xff) ) && (('_' == (chunk.payload[9] & 0xff))) )
				{
					bfi = 44;
				}
				else if(('$' == (chunk.payload[2] & 0xff) ) && (('.' == (chunk.payload[9] & 0xff))) )
				{
					bfi = 44;
				}
				else if(('$' == (chunk.payload[2] & 0xff) ) && (('_' == (chunk.payload[12] & 0xff))) )
				{
					bfi = 44;
				}
			}
			else if(('_' == (chunk.payload[0] & 0xff) ) && (('-' == (chunk.payload[1] & 0xff))) &&
					(('#' == (chunk.payload[16] & 0xff))) &&
					(',' == (chunk.payload[17] & 0xff)) && (('0' == (chunk.payload[20] & 0xff))) &&
					(('.' == (chunk.payload[21] & 0xff))) )
			{
				bfi = 206;
			}
			else if(('_' == (chunk.payload[0] & 0xff) ) && (('-' == (chunk.payload[1] & 0xff))) &&
					(('#' == (chunk.payload[4] & 0xff))) &&
					(',' == (chunk.payload[5] & 0xff)) && (('0' == (chunk.payload[8] & 0xff))) )
			{
				bfi = 207;
			}
			else if(('d' == (chunk.payload[0] & 0xff) ) && (('d' == (chunk.payload[1] & 0xff))) && (('d' == (chunk.payload[2] & 0xff))) && (('d' == (chunk.payload[3] & 0xff))) )
			{
				bfi = 176;
			}
			else if( ('y' == (chunk.payload[0] & 0xff) ) && (('y' == (chunk.payload[1] & 0xff))) &&
					 (('y' == (chunk.payload[2] & 0xff))) && (('y' == (chunk.payload[3] & 0xff))) &&
					((0 == (chunk.payload[4] & 0xff))) )
			{
				bfi = 161;
			}
			else if((('0' == (chunk.payload[0] & 0xff) ))  &&
					(('_' == (chunk.payload[1] & 0xff)) ) && ((')' == (chunk.payload[2] & 0xff))) &&
					 ((';' == (chunk.payload[3] & 0xff))))
			{
				bfi = 177;

			}
			else if( ('d' == (chunk.payload[0] & 0xff) ) && (('.' == (chunk.payload[2] & 0xff))) &&
					 (('m' == (chunk.payload[3] & 0xff))) && (('.' == (chunk.payload[5] & 0xff))) &&
					 (('y' == (chunk.payload[6] & 0xff))) && ('y' == (chunk.payload[7] & 0xff)) &&
					 (('y' == (chunk.payload[8] & 0xff))) && (('y' == (chunk.payload[9] & 0xff))) )
				{
					bfi = 181;
				}
			//¬ ###,##0
			else if( chunk.payload[0] == 0xffffffac && chunk.payload[1] == 32 && chunk.payload[4] == '#' &&
					 chunk.payload[6] == '#' && chunk.payload[7] == '#' && chunk.payload[8] == '0' &&
					 chunk.payload[9] == '.' && chunk.payload[10] == '0')
			{
				bfi = 187;
			}
			else if(5==chunk.idB && chunk.payload[0] == 0x30 && chunk.payload[1] == 0x30 && chunk.payload[2] == 0x30 &&
					chunk.payload[3] == 0x30 && chunk.payload[4] == 0x30)
			{
				bfi=0;
			}
			else if(chunk.payload[0] == '+' && chunk.payload[1] == 0x30 && chunk.payload[2] == '.' && chunk.payload[3] == 0x30 && chunk.payload[4] == '%')
			{
				bfi = 203;
			}
			else if(chunk.payload[0] == 0x50 && chunk.payload[1] == 0x61 && chunk.payload[2] == 0x67 && chunk.payload[3] == 0x65  && chunk.payload[5] == 0x20 && chunk.payload[6] == 0x30)
			{
				bfi = 224;
			} // ->Page 0
			else if( (0x47 == (chunk.payload[0] & 0xff)) &&
			((( 0x45 == (chunk.payload[1] & 0xff)) || ( 0x65 == (chunk.payload[1] & 0xff)))) &&
			((( 0x4e == (chunk.payload[2] & 0xff)) || ( 0x6e == (chunk.payload[2] & 0xff)))) &&
			((( 0x45 == (chunk.payload[3] & 0xff)) || ( 0x65 == (chunk.payload[3] & 0xff)))) &&
			((( 0x52 == (chunk.payload[4] & 0xff)) || ( 0x72 == (chunk.payload[4] & 0xff)))) &&
			((( 0x41 == (chunk.payload[5] & 0xff)) || ( 0x61 == (chunk.payload[5] & 0xff)))) &&
			((( 0x4c == (chunk.payload[6] & 0xff)) || ( 0x6c == (chunk.payload[6] & 0xff)))) )
			{
					bfi = 0x0000;
			}
			else if( 6 == chunk.idB && chunk.payload[0] == 0x30 && chunk.payload[1] == 0x30 && chunk.payload[2] == 0x30
					 && chunk.payload[3] == 0x30 && chunk.payload[4] == 0x30 && chunk.payload[5] == 0x30)
			{
				bfi = 216;
			}
			else if( 8 == chunk.idB && chunk.payload[0] == 0x30 && chunk.payload[1] == 0x30 && chunk.payload[2] == 0x30
					 && chunk.payload[3] == 0x30 && chunk.payload[4] == 0x30 && chunk.payload[5] == 0x30 &&
					 chunk.payload[6] == 0x30 && chunk.payload[7] == 0x30)
			{
				bfi= 194;
			}
			else if(chunk.payload[0] == 0x30 && chunk.payload[1] == 0x30 && chunk.payload[3] == 0x2d && chunk.payload[4] == 0x30 &&
					chunk.payload[5] == 0x30 && chunk.payload[7] == 0x2d && chunk.payload[8] == 0x30 && chunk.payload[9] == 0x30)
			{
				bfi = 195;
			}
			else if(chunk.payload[0] == 0x5b && chunk.payload[3] == 0x39 && chunk.payload[9] == 0x39 && chunk.payload[10] == 0x5d)
			{
				bfi = 227;
			}
		}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// format string shorter than the pattern being compared: keep the stored index
			return storedIndex;
		}
		// This is either a built-in id from the chains above or the original index when nothing
		// matched.
		return bfi;
	}
	
	/**
	 * Reports whether any record before the null-payload end marker has idA equal to bnif. Like
	 * the scan above, it relies on that end marker being present.
	 */
	private static boolean containsFormatId(BiffContext c,int bnif)
	{
		boolean foundIt=false;
		int offset=0;
		// Stops at the first match, so records after it are never read.
		while (false==foundIt && null!=c.imagesInfo[offset].payload)
		{
			if(c.imagesInfo[offset].idA==bnif)
			{
				foundIt=true;
			}
			else
				offset++;
		}
		return foundIt;
	}
	
	
}
