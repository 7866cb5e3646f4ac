package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.office;

public class doc extends SnowDoc implements DocumentInputInterface
{
	private static int m_pagPageSize = 40;
	private int m_offset = 0;

	/**
	 * Finds the group whose style matches the given stream (directly, or through a
	 * 0x0ffe/kind 2 group keyed on it) and copies that group's style.
	 */
	static void applyShapeById(PageContext page,
			BitStream b, RenderState sdi)
	{
		int count = 0;
		int found = 0;

		for (int i = 0;found == 0 && i < page.entryCount;i++)
		{
			if (b.before == page.groups[i].style.before)
			{
				found = 1;
				count = i;
			}
		}

		if (0 == found)
		{
			for (int i = 0;0 == found && i < page.entryCount;i++)
			{
				if (page.groups[i].recordType == 0x0ffe &&
						page.groups[i].kind == 2 &&
						b.before == page.groups[i].key)
				{
					found = 1;
					count = i;
				}
			}
		}

		if (0 != found && count < page.entryCount)
		{
			copyStyle(sdi, b, page.groups[count].style);
		}
	}

	/**
	 * Walks the opcode/operand records in bindata, starting at index, and stores
	 * the values into dntf. Measurements are converted from twips to pixels.
	 */
	static void readProperties(PageContext page,
			RenderState sdi, byte[] bindata, int index,
			LinePosition dntf, int bsize, int type)
	{
		int n1 = 0;
		int dvpi = (int)sdi.resolution;
		int iMaxDimension = 0;
		int segstart = 0;
		int cposi = 0;
		int cposb = 0;
		int ntposi = 0;
		int ntposb = 0;

		if (type == 1)
		{
			resetState(dntf);
		}

		while (1 < bsize)
		{
			short snum = byte2Short(bindata, index,false);
			int numID = (int)snum ;
			numID &= 0x0ffff;
			switch (numID)
			{
				case 0x3404:
					index += 2;
					dntf.brcTop = buff2Byte(bindata, index);
					index++;
					bsize -= 3;
					break;

				case 0x3465:
					index += 2;
					dntf.brcBottom = buff2Byte(bindata, index);
					index++;
					bsize -= 3;
					break;

				case 0x360d:	/* Two 2-bit values packed in one byte */
					index += 2;
					dntf.vertAlign = (char)(bindata[index] >> 6 & 3);
					dntf.horzAlign = (char)(bindata[index] >> 4 & 3);
					index++;
					bsize -= 3;
					break;

				case 0x3615:
					index += 2;
					dntf.brcLeft = buff2Byte(bindata, index);
					index++;
					bsize -= 3;
					break;

				case 0x5400:
					index += 2;
					dntf.nScale = byte2Short(bindata,index);
					index += 2;
					bsize -= 4;
					break;
				case 0x560b:
					index += 2;
					dntf.ptPattern = byteToBoolean(buff2Byte(bindata, index));
					index += 2;
					bsize -= 4;
					break;

				case 0x563a:
					index += 2;
					dntf.nLgnt = byte2Short(bindata, index);
					index += 2;
					bsize -= 4;
					break;

				case 0x5664:
					index += 2;
					dntf.ptClear = byteToBoolean(buff2Byte(bindata, index));
					index += 2;
					bsize -= 4;
					break;

				case 0x6646:	/* Records stored elsewhere in the file */
					index += 2;
					n1 = byte2Int(bindata, index);		/* File offset */

					byte bindata2[] = new byte[1024];

					office.office_read(page.file,
						page.total, n1, 1024,
						page.buffer, bindata2, 0);
					n1 = byte2Short(bindata2, 0);
					n1 &= 0x0000FFFF;
					readProperties(page, sdi, bindata2, 2, dntf, n1, 1);
					index += 4;
					bsize -= 6;
					break;

				case 0x740a:
					index += 2;
					dntf.palette = Span.read(bindata,index);
					index += 4;
					bsize -= 6;
					break;

				case 0x7629:
					index += 2;		/* Step Past Opcode */
					bsize -= 2;		/* Adjust Buffer Size */
					n1 = operandLength(numID, bindata, index);
					index += n1;		/* Step Past Operand */
					bsize -= n1;		/* Adjust Buffer Size */
					break;

				case 0x9407:
					index += 2;
					dntf.leftPos = byte2Short(bindata,index)*(int)sdi.resolution/1440;
					index += 2;
					bsize -= 4;
					break;

				case 0x940e:
					index += 2;
					dntf.yPos = byte2Short(bindata,index);
					dntf.posFlag = 1;
					index += 2;
					bsize -= 4;
					break;

				case 0x940f:
					index += 2;
					dntf.xPos = byte2Short(bindata,index);
					dntf.posFlag = 1;
					index += 2;
					bsize -= 4;
					break;

				case 0x9410:	/* Twips To Pixels */
					index += 2;
					dntf.xPix = byte2Short(bindata,index);
					dntf.xPix = (int) (dntf.xPix * dvpi / 1440.0)  ;
					dntf.yPix = 1;
					index += 2;
					bsize -= 4;
					break;

				case 0x9411:	/* Twips To Pixels */
					index += 2;
					dntf.startx = byte2Short(bindata,index);
					dntf.startx = (int) (dntf.startx * dvpi / 1440.0);
					dntf.xPix2 = 1;
					index += 2;
					bsize -= 4;
					break;

				case 0x941e: 		/* Twips To Pixels */
					index += 2;
					dntf.lineCount = byte2Short(bindata,index);
					dntf.lineCount = (int) (dntf.lineCount * dvpi / 1440.0);
					dntf.lineCountFlag = 1;
					index += 2;
					bsize -= 4;
					break;

				case 0x941f:	/* Twips To Pixels */
					index += 2;
					dntf.starty = byte2Short(bindata,index);
					dntf.starty = (int) (dntf.starty * dvpi / 1440.0);
					dntf.yPix2 = 1;
					index += 2;
					bsize -= 4;
					break;

				case 0x9601:
					index += 2;
					index += 2;	/* Step Past Value */
					bsize -= 4;	/* Deduct Op+Value (4 Bytes) From Buffer Size */
					break;

				case 0x9602:
					index += 2;
					dntf.iWidthW = (short)(byte2Short(bindata,index)*(int)sdi.resolution/1440);
					index += 2;
					bsize -= 4;
					break;

				case 0xd605:	/* Six 4-byte entries */
					dntf.remoteDrawing = 1 ;
					index += 2;
					buff2Byte(bindata, index);
					index++;
					bsize -= 1;

					for (int i = 0; i < 6; i++)
					{
						dntf.firstArray[i] = byte2Int (bindata, index);
						index += 4;
					}
					bsize -= 26;
					break;

				case 0xd608: /* Positions followed by color entries */
				{
					index += 2;
					int arraySize = byte2Short(bindata, index);
					index += 2;
					dntf.polyPoints = (short)buff2Byte(bindata, index);
					index++;
					arraySize--;
					bsize -= 5;

					for (int i = 0; i <= dntf.polyPoints; i++)
					{
						if (i < dntf.polyPtArray.length)
						{
							dntf.polyPtArray[i] = (short)(byte2Short(bindata, index) * (int)sdi.resolution / 1440.0 + 0.5);
							int test = sdi.word.page.x + dntf.polyPtArray[i];

							if (iMaxDimension > 0 && i > 0)
							{
								dntf.polyPtArray[i] = (short)(dntf.polyPtArray[i] + iMaxDimension);
							}
						}
						index += 2;
						bsize -= 2;
						arraySize -= 2;
					}

					int i;
					for (i = 0; i < dntf.polyPoints; i++)
					{
						if (arraySize > ColorInfo.SIZE)
						{
							ColorInfo info = ColorInfo.read(bindata, index);
							index += ColorInfo.SIZE;
							bsize -= ColorInfo.SIZE;
							arraySize -= ColorInfo.SIZE;
							if (i < dntf.colorParams.length)
							{
								dntf.colorParams[i] = info;
							}
							if((0x00040 & info.typeA) == 0x00040)
							{
								dntf.padTag = 1;
							}
						}
						else if (i < dntf.colorParams.length)
						{
							dntf.colorParams[i] = new ColorInfo();
						}
					}
					if (i < dntf.colorParams.length)
					{
						dntf.colorParams[i] = new ColorInfo();
					}
					break;
				}

				case 0xd609:	/* Word Array */
					index += 2;
					short shortB = (short)buff2Byte(bindata, index);
					index++;
					bsize -= 3;

					for (int i = 0; i < shortB / 2; i++)
					{
						short shortA = byte2Short (bindata, index);
						if (i < dntf.pinkArray.length)
						{
							TextLayout.decodeCharPair (dntf.pinkArray[i], shortA);
						}
						index += 2;
						bsize -= 2;
					}
					break;

				case 0xd60c:	/* VARIABLE length */
					index += 2;
					short shortE = (short)(buff2Byte(bindata, index) & 0x0ff);
					index++;
					bsize -= 3;
					for (int i = 0; i < shortE / 10; i++)
					{
						if (i + 44 < dntf.pinkArray.length)
						{
							dntf.pinkArray[i + 44].valueA = byte2Int(bindata, index);
							dntf.pinkArray[i + 44].valueB = byte2Int(bindata, index + 4);
							dntf.pinkArray[i + 44].valueC = byte2Short(bindata, index + 8);
						}
						index += 10;
					}
					bsize -= shortE ;
					dntf.greenTag = 1 ;
					break;

				case 0xd612:	/* VARIABLE length */
					index += 2;
					short shortF = (short)(buff2Byte(bindata, index) & 0x0ff);
					index++;
					bsize -= 3;

					for (int i = 0; i < shortF / 10 && i < dntf.pinkArray.length; i++)
					{
						dntf.pinkArray[i].valueA = byte2Int(bindata, index + (i * 10));
						dntf.pinkArray[i].valueB = byte2Int(bindata, index + 4 + (i * 10));
						dntf.pinkArray[i].valueC = byte2Short(bindata, index + 8 + (i * 10));
					}
					bsize -= shortF ;
					index += shortF;
					dntf.greenTag = 1 ;
					break;

				case 0xd613:	/* Six pairs of 4-byte values */
					dntf.pageMode = 1;
					index += 2;
					buff2Byte(bindata, index);
					index++;
					dntf.pairs = new IntPair[6];

					for (int i = 0; i < 6; i++)
					{
						dntf.pairs[i] = new IntPair();
						dntf.pairs[i].first = byte2Int(bindata, index);
						index += 4;
						dntf.pairs[i].second = byte2Int(bindata, index);
						index += 4;
					}

					for (int i = 0; i < 6; i++)
					{
						dntf.pairs[i].first >>= 8;
					}

					if (!sdi.options.extended)
					{
						index += 48;
					}
					bsize -= 51;
					break;

				case 0xd616:	/* VARIABLE length */
					index += 2;
					short shortG = (short)(buff2Byte(bindata, index) & 0x0ff);
					index++;
					bsize -= 3;
					for (int i = 0; i < shortG / 10 && i < dntf.pinkArray.length; i++)
					{
						dntf.pinkArray[i].valueA = byte2Int(bindata, index + (i * 10));
						dntf.pinkArray[i].valueB = byte2Int(bindata, index + 4 + (i * 10));
						dntf.pinkArray[i].valueC = byte2Short(bindata, index + 8 + (i * 10));
					}
					bsize -= shortG ;
					index += shortG;
					dntf.greenTag = 1 ;
					break;

				case 0xd61a:	/* Length-prefixed, skipped */
					index += 2;
					bsize -= 2;
					short shortH = (short)(bindata[index] & 0x0ff);
					index += shortH+1 ;
					bsize -= ((shortH+1));
					break;

				case 0xd61b:	/* Length-prefixed, skipped */
					index += 2;
					bsize -= 2;
					shortH = (short)(bindata[index] & 0x0ff);
					index += shortH+1 ;
					bsize -= ((shortH+1));
					break;

				case 0xd61c:	/* Length-prefixed, skipped */
					index += 2;
					bsize -= 2;
					shortH = (short)(bindata[index] & 0x0ff);
					index += shortH+1 ;
					bsize -= ((shortH+1));
					break;

				case 0xd61d:	/* Length-prefixed, skipped */
					index += 2;
					bsize -= 2;
					shortH = (short)(bindata[index] & 0x0ff);
					index += shortH+1 ;
					bsize -= ((shortH+1));
					break;

				case 0xd62a:
					index += 2;
					dntf.lInner = byte2Int(bindata, index);
					index += 4;
					bsize -= 6;
					break;

				case 0xd631:
					index += 2;
					bsize -= 2;
					int nCount       = byte2Int(bindata, index);
					index++;
					int iIdx         = bindata[index]&0xff;
					index++;
					int iIdxLast     = bindata[index]&0xff;
					index++;
					int nApply       = bindata[index]&0xff;
					index++;
					int nSrc         = bindata[index]&0xff;
					index++;
					short snHint        = byte2Short(bindata, index);
					index +=2;

					if((iIdx >= 0) && (iIdx < 64) && (nSrc==3))   // ARRAY of 64
					{
						int val  = (int)((float)snHint * dvpi/1440.0);
						if (val < 1)
						{
							val = 1;
						}

						for (int p = iIdx; p < iIdxLast && p < 64; ++p)
						{
							if(0!=(nApply&0x01))
								dntf.typeGpolyparm[p] = val;
							if(0!=(nApply&0x02))
								dntf.typeIpolyparm[p] = val;
							if(0!=(nApply&0x04))
								dntf.typeMpolyparm[p] = val;
							if(0!=(nApply&0x08))
								dntf.typeKpolyparm[p] = val;
						}
					}
					bsize -= (1+nCount);
					dntf.extraD = true;
					break;

				case 0xd632:
					index += 2;
					bsize -= 2;
						nCount        = byte2Int(bindata, index);
					index++;
						iIdx          = bindata[index]&0xff;
					index++;
						iIdxLast      = bindata[index]&0xff;
					index++;
						nApply        = bindata[index]&0xff;
					index++;
						nSrc          = bindata[index]&0xff;
					index++;
						snHint         = byte2Short(bindata, index);
					index +=2;

					if((iIdx >= 0) && (iIdx < 64) && (nSrc==3))   // ARRAY of 64
					{
						int val  = (int)(snHint * dvpi/1440.0);
						if (val < 1)
						{
							val = 1;
						}

						for (int p = iIdx; p < iIdxLast && p < 64; ++p)
						{
							if(0!=(nApply&0x01))
								dntf.typeHpolyparm[p] = val;
							if(0!=(nApply&0x02))
								dntf.typeJpolyparm[p] = val;
							if(0!=(nApply&0x04))
								dntf.typeIIpolyparm[p] = val;
							if(0!=(nApply&0x08))
								dntf.typeLpolyparm[p] = val;
						}
					}
					bsize -= (1+nCount);
					dntf.extraD = true;
					break;

				case 0xd633:
					index += 2;
					bsize -= 2;

						nCount        = byte2Int(bindata, index);
					index++;
						iIdx          = bindata[index]&0xff;
					index++;
						iIdxLast      = bindata[index]&0xff;
					index++;
						nApply        = bindata[index]&0xff;
					index++;
						nSrc          = bindata[index]&0xff;
					index++;
						snHint         = byte2Short(bindata, index);
					index +=2;

					if((iIdx >= 0) && (iIdxLast < 64) && (nSrc==3))
					{
						for (int p = 0; p < 64; ++p)
						{
							if(0!=(nApply&0x01))
								dntf.typeFpolyparm[p] = (int)(snHint * dvpi/1440);
							if(0!=(nApply&0x02))
								dntf.typeHHpolyparm[p] = (int)(snHint * dvpi/1440);
							if(0!=(nApply&0x04))
								dntf.typeGGpolyparm[p] = (int)(snHint * dvpi/1440);
							if(0!=(nApply&0x08))
								dntf.typeJJpolyparm[p] = (int)(snHint * dvpi/1440);
						}
					}
					bsize -= (1+nCount);
					dntf.extraD = true;
					break;

				case 0xd634:	/* VARIABLE length */
					index += 2;
					bsize -= 2;

						nCount        = bindata[index];
					index++;
						iIdx          = bindata[index]&0xff;
					index++;
						iIdxLast      = bindata[index]&0xff;
					index++;
						nApply        = bindata[index]&0xff;
					index++;
						nSrc          = bindata[index]&0xff;
					index++;
						snHint         = byte2Short(bindata, index);
					index +=2;

					if((iIdx >= 0) && (iIdxLast < 64) && (nSrc==3))
					{
						for (int p = 0; p < 64; ++p)
						{
							if(0!=(nApply&0x01))
							{
								dntf.typeEpolyparm[p] = (int)(snHint * dvpi/1440);
							}
							if(0!=(nApply&0x02))
							{
								dntf.typeApolyparm[p] = (int)(snHint * dvpi/1440);
							}
							if(0!=(nApply&0x04))
							{
								dntf.typeCpolyparm[p] = (int)(snHint * dvpi/1440);
							}
							if(0!=(nApply&0x08))
							{
								dntf.typeBpolyparm[p] = (int)(snHint * dvpi/1440);
							}
						}
					}
					bsize -= nCount+1;
					dntf.extraD = true;
					break;

				case 0xd642:	/* Range of indices set to one byte value */
					index += 2;
					bsize -= 2;
					index++;
					iIdx          = bindata[index]&0xff;
					index++;
					iIdxLast      = bindata[index]&0xff;
					index++;

					if((iIdx >= 0) && (iIdx < 64))
					{
						for (int p = iIdx; p < iIdxLast && p < dntf.typeQpolyparm.length; ++p)
						{
							dntf.typeQpolyparm[p] = bindata[index]&0xff;
						}
					}
					index++;
					bsize -= 4;
					break;

				case 0xd670:	/* VARIABLE length */
					index += 2;
						shortH         = (short)(buff2Byte(bindata, index) & 0x0ff);
					index += shortH ;
					bsize -= (2+shortH) ;
					break;

				case 0xf614:
					index += 2;
					dntf.runC = buff2Byte(bindata, index);
					index++;
					if (dntf.runC == 3)
					{
						dntf.charPitch = (int) (byte2Short(bindata,index) *
							(int)sdi.resolution/1440);
					}
					index += 2;
					bsize -= 5;
					break;

				case 0xf617:
					index += 2;
					dntf.runA = buff2Byte(bindata, index);
					index++;
					if (dntf.runA == 3)
					{
						dntf.runB = (int) (byte2Short(bindata, index) * (int)sdi.resolution/1440);
					}
					index += 2;
					bsize -= 5;
					break;

				case 0xf618:
					index += 2;
					dntf.runE = buff2Byte(bindata, index);
					index++;
					if (dntf.runE == 3)
					{
						dntf.runF = (int) (byte2Short(bindata, index) * (int)sdi.resolution/1440);
					}
					index += 2;
					bsize -= 5;
					break;

				case 0xf661:
					index += 2;
					dntf.runD = buff2Byte(bindata, index);
					index++;
					if (dntf.runD == 3)
					{
						dntf.runG = (int) (byte2Short(bindata, index) * (int)sdi.resolution/1440);
					}
					index += 2;
					bsize -= 5;
					break;

				default:
				{
					index += 2;		/* Step Past Opcode */
					bsize -= 2;		/* Adjust Buffer Size */
					n1 = operandLength(numID, bindata, index);
					index += n1;
					bsize -= n1;
				}
			}
		}
	}

	/**
	 * Reads the record header to find where the records start and how many
	 * bytes they take, then reads them into dntf.
	 */
	static void readPropertyHeader(PageContext page,
			RenderState sdi, byte[] bindata, LinePosition dntf, int type)
	{
		short bsize = 0;
		int index = 0;

		short snTemp = (short)buff2Byte(bindata, index);

		if (0 == snTemp)
		{
			index++;
			snTemp = (short)Integer.valueOf(Integer.toHexString((int)buff2Byte(bindata,index)&0x0ff),16).intValue();

			index += 3;
			bsize = (short)(snTemp - 1);
			bsize *= 2;
		}
		else
		{
			snTemp =
				(short)(Integer.valueOf(Integer.toHexString((int)snTemp & 0x0ff),16)).intValue();

			index += 3;
			bsize = (short)(snTemp * 2);
			bsize -= 3;
		}

		readProperties(page, sdi, bindata, index, dntf, bsize, type);
	}

	/**
	 * Removes the listed tab positions (and, for mergeType 1, those within the
	 * given tolerance) from bpvld, then inserts the added tabs in sorted order.
	 */
	static void mergeEntries(RenderState sdi, byte bindata[], int index,
			DecodeState bpvld, int mergeType)
	{
		int tIdx = 0;
		short dxTrailingEdgeTT        = 0;
		short[] dxpTTp             = new short[50];
		short[] merge_dxWidthTT    = new short[50];
		int i = 0;
		int j = 0;
		int done = 0;

		short snCount = (short)(buff2Byte(bindata, index)&0x0ff);
		index++;

		if (snCount > dxpTTp.length)
		{
			dxpTTp = new short[snCount];
			merge_dxWidthTT = new short[snCount];
		}

		for (i = 0; i < snCount; ++i)
		{
			dxpTTp[i] = (short)(byte2Short(bindata, index)*(int)sdi.resolution/1440);
			index += 2;

			done = 0;
			for (j = 0; j < bpvld.colorIndex&&done!=1; ++j)
			{
				if (bpvld.tabPositions[j] == dxpTTp[i])
				{
					for (int k = j; k < bpvld.colorIndex && k + 1 < tabCapacity(bpvld); ++k)
					{
						bpvld.tabPositions[k] = bpvld.tabPositions[k + 1];
						bpvld.shadingPattern[k] = bpvld.shadingPattern[k + 1];

					}
					done = 1;
					bpvld.colorIndex--;
				}
			}
		}

		if (1 == mergeType)
		{
			for (i = 0; i < snCount; ++i)
			{
				merge_dxWidthTT[i] = (short)(byte2Short(bindata, index)*(int)sdi.resolution/1440);
				index += 2;
			}

			for (i = 0; i < snCount; ++i)
			{
				for (j = 0; j < bpvld.colorIndex; ++j)
				{
					if(((bpvld.tabPositions[j] <= (dxpTTp[i] + merge_dxWidthTT[i])) &&
							(bpvld.tabPositions[j] >= (dxpTTp[i] - merge_dxWidthTT[i]))))
					{
						 for (int k = j; k < bpvld.colorIndex && k + 1 < tabCapacity(bpvld); ++k)
						 {
							 bpvld.tabPositions[k] = bpvld.tabPositions[k + 1];
							 bpvld.shadingPattern[k] = bpvld.shadingPattern[k + 1];
						 }
						 bpvld.colorIndex--;
					}
				}
			}
		}

		snCount = (short)(buff2Byte(bindata, index) & 0x0ff);
		index++;
		int terminate = bpvld.colorIndex;
		tIdx = index + (snCount * 2);

		for (i = 0; i < snCount; ++i)
		{
			dxTrailingEdgeTT = (short)(byte2Short(bindata, index)*sdi.resolution/1440);
			byte cType = buff2Byte(bindata, tIdx);
			index += 2;
			tIdx++;

			done = 0;
			terminate = bpvld.colorIndex;
			for (j = 0; j < bpvld.colorIndex&&done!=1; ++j)
			{
				if (bpvld.tabPositions[j] > dxTrailingEdgeTT)
				{
					if (bpvld.colorIndex < tabCapacity(bpvld))
					{
						for (int k = bpvld.colorIndex; k > j; --k)
						{
							bpvld.tabPositions[k] = bpvld.tabPositions[k - 1];
							bpvld.shadingPattern[k] = bpvld.shadingPattern[k - 1];
						}
						bpvld.tabPositions[j] = dxTrailingEdgeTT;
						bpvld.shadingPattern[j] = cType;
						bpvld.colorIndex++;
					}
					done = 1;
				}
				else if (bpvld.tabPositions[j] == dxTrailingEdgeTT)
				{
					bpvld.tabPositions[j] = dxTrailingEdgeTT;
					bpvld.shadingPattern[j] = cType;
					done = 1;
				}
			}

			if (done!=1 && bpvld.colorIndex < tabCapacity(bpvld))
			{
				bpvld.tabPositions[bpvld.colorIndex] = dxTrailingEdgeTT;
				bpvld.shadingPattern[bpvld.colorIndex] = cType;
				bpvld.colorIndex++;
			}
		}
	}

	private static int tabCapacity(DecodeState bpvld)
	{
		return Math.min(bpvld.tabPositions.length, bpvld.shadingPattern.length);
	}


}
