package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.office;

public class doc extends SnowDoc implements DocumentInputInterface
{
	private static int defaultLimit = 40;

	static void parseParagraphRecords (FileContext fcd, ViewLayout vlayout, byte[] parlst, int pos, ParagraphProps plci, int remain, int mask)
	{
		parseParagraphRecords ( fcd, vlayout, parlst, pos, plci, remain, mask, 0 );
	}

	private static void parseParagraphRecords (FileContext fcd, ViewLayout vlayout, byte[] parlst, int pos, ParagraphProps plci, int remain, int mask, int depth)
	{
		int p = 0;
		int d = 0;
		int vertBorder = 0;// set once a frame property has been read

		//if mask=1, reset the paragraph state first
		if ( 1 == mask )
		{
			resetDecodeState (plci, 0);
		}

		//parsing the plc buffer
		while ( ( 0x001 < remain ) && 0 <= pos && pos + 1 < parlst.length )
		{
			int sprm = byte2Short (parlst, pos, false );
			sprm &= 0xffff;
			switch (sprm)
			{
				case 0x2403:
					pos += 2;
					plci.justification = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2406:
					pos += 2;
					plci.keepWithNext = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2407:
					pos += 2;
					plci.pageBreakBefore = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2416:
					pos += 2;
					plci.inTable = (buff2Byte (parlst, pos)==1);
					pos ++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2417:
					pos += 2;
					plci.tableRowEnd = byteToBoolean(parlst[pos]);
					pos ++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2423:
					pos += 2;
					plci.wrapMode = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2431:
					pos += 2;
					plci.widowControl = parlst[pos] ;
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2433:
					pos += 2;
					byte fTtpEmbedded = parlst[pos] ;
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2441:
					pos += 2;
					plci.rightToLeft = byteToBoolean(buff2Byte (parlst, pos));
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x244B:
					pos += 2;
					plci.innerTableCell = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x244C:
					pos += 2;
					plci.innerTableRowEnd = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x245B:
					pos += 2;
					plci.asianLayout = parlst[pos];
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x245C:
					pos += 2;
					plci.asianWrap = parlst[pos];
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2461:
					pos += 2;
					plci.justification = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2462:
					pos += 2;
					plci.bulletOption = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2602:
					pos += 0x003;
					remain -= (0x002 + 0x001);
					break;

				case 0x260A:
					pos += 2;
					plci.listLevel = buff2Byte ( parlst, pos );
					if (9 < plci.listLevel)
						plci.listLevel %= 9;
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x261B:
					pos += 2;
					// two-bit anchors; the value 3 leaves the current anchor unchanged
					int horzAnchor = (parlst[pos] >> 6) & 3;
					if (horzAnchor != 3)
					{
						vlayout.topBorder.anchor.horizontal = horzAnchor;
						plci.frame.anchor.horizontal = horzAnchor;
					}
					int vertAnchor = (parlst[pos] >> 4) & 3;
					if (vertAnchor != 3)
					{
						vlayout.topBorder.anchor.vertical = vertAnchor;
						plci.frame.anchor.vertical = vertAnchor;
					}
					plci.frame.enabled = true;
					vertBorder = 1;
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2640:
					pos += 0x002;
					remain -= 0x002;
					int plen = operandLength (  sprm, parlst, pos );
					pos += plen;
					remain -= plen;
					break;

				case 0x442B:
					pos += 2;
					vlayout.topBorder.size.vertical = (int)((byte2Short(parlst, pos) & 0X7FFF) * vlayout.resolution / 1440.0);
					plci.frame.size.vertical = (int)((byte2Short(parlst, pos) & 0X7FFF) * vlayout.resolution / 1440.0);
					if(0!= (parlst[pos] & 0X8000))
					{
						plci.frame.heightRule.value = 0x00;
					}
					else
					{
						plci.frame.heightRule.value = 0x01;
					}
					plci.frame.enabled = true;
					vertBorder = 1;
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x442D:
					pos += 2;
					plci.shadingPattern = byte2Short (parlst, pos);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x4600:
					pos += 2;
					plci.styleIndex = byte2Short (parlst, pos);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x460B:
					pos += 2;
					plci.listIndex = byte2Short (parlst, pos);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x6412:
					pos += 2;
					plci.lineSpacing = byte2Short(parlst, pos);

					plci.lineSpacing = (short)(((double)plci.lineSpacing * vlayout.resolution)/ 1440.0 +0.5);
					pos += 2;
					plci.lineSpacingMode = ((byte2Short (parlst, pos))&0XFFFF);
					pos += 2;
					remain -= 6;
					break;

				case 0x6424:
					pos += 2;
					plci.borders[0] = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6425:
					pos += 2;
					plci.borders[1] = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6426:
					pos += 2;
					plci.borders[2] = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6427:
					pos += 2;
					plci.borders[3] = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6465:
					pos += 2;
					plci.foregroundColor = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6467:
					pos += 2;
					plci.backgroundColor = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6646:
					// the operand is the file offset of a separately stored property block
					pos += 2;
					int pfc = byte2Int (parlst, pos);
					if ( 0 == depth )
					{
						byte[] chpxBuffer = new byte[488];
						office.office_read( fcd.file, fcd.total, pfc, 488, fcd.buffer, chpxBuffer, 0 );

						parseParagraphRecords ( fcd, vlayout, chpxBuffer, 2, plci, 486, 0, depth + 1 );
					}
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6649:
					pos += 2;
					plci.tableReference = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x664A:
					pos += 2;
					plci.tableReference = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x840E:
					pos += 2;
					plci.rightIndent = (short)( byte2Short (parlst, pos) * vlayout.resolution / 1440.0);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x840F:
					pos += 2;
					plci.leftIndent = (short)(byte2Short(parlst, pos) * vlayout.resolution / 1440.0);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x8411:
					pos += 2;
					plci.firstLineIndent = (short)(byte2Short (parlst, pos) * vlayout.resolution / 1440.0);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x8418:
					pos += 2;
					vlayout.topBorder.position.horizontal = byte2Short(parlst, pos);
					plci.frame.position.horizontal = byte2Short(parlst, pos);
					plci.frame.enabled = true;
					vertBorder = 1;
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x8419:
					pos += 2;
					vlayout.topBorder.position.vertical = byte2Short(parlst, pos);
					plci.frame.position.vertical = byte2Short(parlst, pos);
					plci.frame.enabled = true;
					vertBorder = 1;
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x841A:
					pos += 2;
					vlayout.topBorder.size.horizontal =  (int)(byte2Short(parlst, pos) * vlayout.resolution / 1440.0);
					plci.frame.size.horizontal =  (int)(byte2Short(parlst, pos) * vlayout.resolution / 1440.0);
					if(0!= (parlst[pos] & 0X8000))
					{
						plci.frame.heightRule.value = 0x00;
					}
					else
					{
						plci.frame.heightRule.value = 0x01;
					}
					plci.frame.enabled = true;
					vertBorder = 1;
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x845E:
					pos += 2;
					plci.leftIndent = (short)(byte2Short(parlst, pos) * vlayout.resolution / 1440.0);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x8460:
					pos += 2;
					plci.firstLineIndent = (short)(byte2Short(parlst, pos) * vlayout.resolution / 1440.0);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0xa413:
					pos += 2;

					plci.spaceBefore = (short)( ( (double)((byte2Short(parlst, pos))&0xFFFF) * vlayout.resolution) / 1440.0 + 0.5);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0xa414:
					pos += 2;
					plci.spaceAfter = (short)( ( (double)((byte2Short(parlst, pos))&0xFFFF) * vlayout.resolution) / 1440.0 + 0.5);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0xc60d:
					pos += 2;
					byte  dtLong = buff2Byte (parlst, pos);
					pos++;
					if ( 0 < ((dtLong&0xFF )))
					{
				    	int ltpdod= 0;
				    	mergeEntries (  vlayout, parlst, pos, plci, ltpdod );
					}
					pos += ( (dtLong&0xFF ) );
					remain -= ((dtLong&0xFF ) + 0x003);

					break;

				case 0xc615:
					pos += 2;
					dtLong = buff2Byte (parlst, pos);
					pos++;
					if ( 0 < ((dtLong& 0xFF ) ))
					{
						int ltpdod= 1;
						mergeEntries (  vlayout, parlst, pos, plci, ltpdod );
					}
					pos += ( (dtLong& 0xFF ) );
					remain -= ( (dtLong& 0xFF ) + 0x003);
					break;

				case 0xc64d:
					pos += 2;
					plci.shading = new ColorEntry();
					plci.shading.x = byte2Int (parlst,pos+1);
					plci.shading.y = byte2Int (parlst,pos+5);
					plci.shading.code = (short)(( ((byte2Int (parlst,pos+9)) )  & 0X0000FF00)>>8);
					remain -= 0x002;
					int len = operandLength (  sprm, parlst, pos );
					pos += len;
					remain -= len;
					break;

				case 0xc66c:
					pos += 2;
					dtLong =  buff2Byte (parlst, pos);
					pos++;
					plci.styleIndex = buff2Byte (parlst, pos);
					pos += 0x10;
					remain -= (0x002 + ( (dtLong&0xFF ) ));
					break;

				case 0xd608: // two-byte operand length
					pos += 2;
					int sz = byte2Short(parlst, pos) & 0xFFFF;
					pos += sz;
					remain -= (0x002 + sz);
					break;

				// one-byte operand length
				case 0xd609:
				case 0xd613:
				case 0xd61a:
				case 0xd61b:
				case 0xd61c:
				case 0xd61d:
				case 0xd634:
				case 0xd670:
				   pos += 2;
				   sz = (parlst[pos] ) & 0XFF;
				   pos += sz;
				   remain -= (0x002 + sz);
				   break;

				case 0x2405:
				default:
					// this operand ends the list
					if ( ( 0x1400 & sprm ) == 0x1400 )
					{
						remain = 0;
						continue;
					}

					pos += 2;
					remain -= 2;
					plen = operandLength (  sprm, parlst, pos);
					pos += plen;
					remain -= plen;
					break;
				}
			}

			if ( (0 == plci.frame.size.horizontal) && (0 == vlayout.topBorder.size.vertical)
				&& (0 == plci.frame.position.vertical) && (0 == plci.frame.position.horizontal) )
			{
				plci.frame.enabled = false;
				vlayout.topBorder.enabled = false;
			}
			else
			{
			 	if ( 1 == vertBorder )
					 vlayout.topBorder.enabled = true;
			}

	}

	static int readFieldBlock( FileContext fdcd, PropertyBlock plst, ViewLayout vlayout )
	{
		int k = 0;
		int var = 0;
		int pos = 0;

		applyCellStyle ( fdcd,plst.style, vlayout, 0, 1, (byte) 0 );

		if ( plst.sprmData != null )
		{

			byte[] pagBuf = plst.sprmData;

			byte dateTime =  (byte)buff2Byte (pagBuf, pos);

			if ( 0x00 == dateTime)
			{
				pos++;
				dateTime =  buff2Byte (pagBuf, pos);
				k = (Integer.valueOf (Integer.toHexString(dateTime&0XFF),16).intValue());
				k--;
				k *= 2;
				pos += 0x003;
	   		}
			else
			{
			    k = (Integer.valueOf (Integer.toHexString(dateTime&0XFF),16).intValue());
			    k *= 2;
			    pos += 0X003;
			    k -= 0X003;
			}
			parseParagraphRecords ( fdcd, vlayout, pagBuf, pos, vlayout.paragraphState, k,0 );

		}
		return var;
	}

	static int findIndexByKey (FkpEntry[] fkps, int nKey, int iKey)
	{
		int i = 0;
		int isFound = 0;
		int k = 0;
		while (  i < nKey && 1 != isFound)
		{
			if ( iKey == fkps[i].header.path )
			{
                k = i;
                isFound = 1;
            }
           i++;
        }
        return k;
    }

	static int parseTableRecords ( ViewLayout vlayout, TableProps plci, byte[] parlst, int remain )
	{
		int var = 0;
		int pos = 0;
		int iParam = 0;

		while (0x0001<remain && 0 <= pos && pos + 1 < parlst.length)
		{
			int sprm = byte2Short (parlst, pos, false);
			sprm &= 0xFFFF;
			switch (sprm)
			{
				case 0x008E:
					plci.cantSplit = 0;
					pos +=  0x002;
					remain -= 0x002;
					break;

				case 0x3005:
					pos +=  0x002;
					plci.rowJustification = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x3009:
					pos +=  0x002;
					plci.cantSplit = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x300A:
					pos +=  0x002;
					plci.headerRow = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x300E:
					pos +=  0x002;
					plci.verticalAlign = (char)((parlst[pos]) & 0x03);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x500B:
					pos +=  0x002;
					plci.cellCount = byte2Short (parlst, pos) + 1;
					pos +=  0x002;
					remain -= (0x002 + 0x002);
					break;

				case 0x5033:
					pos +=  0x002;
					remain -= 0x002;
					int defLength = operandLength (  sprm, parlst, pos);
					pos += defLength;
					remain -= defLength;
					break;

				case 0x702B:
					pos +=  0x002;
					plci.borderTop = byte2Int (parlst, pos);
					pos +=  0x004;
					remain -= (0x002 + 0x004);
					break;

				case 0x702C:
					pos +=  0x002;
					plci.borderLeft = byte2Int (parlst, pos);
					pos +=  0x004;
					remain -= (0x002 + 0x004);
					break;

				case 0x702D:
					pos +=  0x002;
					plci.borderBottom = byte2Int (parlst, pos);
					pos +=  0x004;
					remain -= (0x002 + 0x004);
					break;

				case 0x702E:
					pos +=  0x002;
					plci.borderRight = byte2Int (parlst, pos);
					pos +=  0x004;
					remain -= (0x002 + 0x004);
					break;

				case 0x703A:
				   pos += 0x006;
				   remain -= 0x006;
				   break;

				case 0x900C:
					pos +=  0x002;
					plci.gapHalf = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/ 1440.0);
					pos +=   0x02;
					remain -= (0x002+0x002);
					break;

				case 0x9023:
					pos +=  0x002;
					plci.margins.left = ((short)(((byte2Short (parlst, pos))*vlayout.resolution)/ 1440.0));
					if (0 > plci.margins.left)
					{
						plci.margins.left = 0 ;
					}
					if (plci.leftLimit > plci.margins.left)
					{
						plci.leftLimit = plci.margins.left;
					}
					pos +=  0x002;
					remain -= (0x002+0x002);
					break;

				case 0x9024:
					pos +=  0x002;
					plci.margins.right = ((short)(((byte2Short (parlst, pos))*vlayout.resolution)/ 1440));
					if (0 > plci.margins.right)
					{
						plci.margins.right = 0 ;
					}
					if (plci.rightLimit > plci.margins.right)
					{
						plci.margins.right = plci.rightLimit ;
					}
					pos +=  0x002;
					remain -= (0x002+0x002);
					break;

				case 0x9031:
					pos +=  0x002;
					plci.rightOffset = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					pos +=   0x02;
					remain -= (0x002+0x002);
					break;

				case 0xB017:
					pos +=  0x002;
					plci.leftPadding = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					if (plci.leftPadding > plci.leftLimit)
					{
						plci.leftLimit = plci.leftPadding;
					}
					pos +=  0x002;
					remain -= (0x002 + 0x002) ;
					break;

				case 0xB018:
					pos +=  0x002;
					plci.rightPadding = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					if (plci.rightPadding > plci.rightLimit)
					{
						plci.rightLimit = plci.rightPadding;
					}
					pos +=  0x002;
					remain -= (0x002 + 0x002) ;
					break;

				case 0xB01F:
					pos +=  0x002;
					plci.spacing.horizontal = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					pos +=  0x002;
					remain -= (0x002 + 0x002) ;
					break;

				case 0xB020:
					pos +=  0x002;
					plci.spacing.vertical = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					pos +=  0x002;
					remain -= (0x002 + 0x002) ;
					break;

				case 0xB021:
					pos +=  0x002;
					plci.margins.top = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					pos +=  0x002;
					remain -= (0x002 + 0x002) ;
					break;

				case 0xB022:
					pos +=  0x002;
					plci.margins.bottom = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					pos +=  0x002;
					remain -= (0x002 + 0x002) ;
					break;

				case 0xB025:
					pos +=  0x002;
					short dxaAdjust = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440);
					pos +=  0x002;
					remain -= (0x002+0x002);
					break;

				case 0xF203:
					pos +=  0x002;
					iParam = (parlst[pos])&0x0FF;
					if ( iParam < 0 || iParam >= 16 )
					{
						iParam = 0;
					}
					pos++;
					plci.cellLeft[iParam] = (int)((float)((byte2Short (parlst, pos))*vlayout.resolution/1440.0) );
					pos +=  0x002;
					remain -= (0x003 + 0x002) ;
					break;


				case 0xF204:
					pos +=  0x002;
					iParam = (parlst[pos])&0x0FF;
					if ( iParam < 0 || iParam >= 16 )
					{
						iParam = 0;
					}
					pos++;
					plci.cellRight[iParam]= (int)((float)((byte2Short (parlst, pos))*vlayout.resolution/1440.0) );
					pos +=  0x002;
					remain -= (0x003 + 0x002) ;
				   break;

				default:
					pos +=  0x002;
					remain -= 0x002;
					int nLength = operandLength (  sprm, parlst, pos);
					pos += nLength;
					remain -= nLength;
					break;
				}
			}
		   	if (plci.margins.left < vlayout.indentA)
		   	{
				plci.margins.left = vlayout.indentA;
			}
			if (vlayout.footerLayout.margins.right < vlayout.indentB)
			{
				vlayout.footerLayout.margins.right = vlayout.indentB;
			}

			return var;
			}
}
