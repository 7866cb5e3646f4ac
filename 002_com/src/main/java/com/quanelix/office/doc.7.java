package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.SnbdFileio;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.office;

public class doc extends SnowDoc implements DocumentInputInterface
{

	private static int defaultLimit = 10 * 4;
	private int offset = 0;
	private PageContext context = null;

	static int readCharacterRuns(PageContext ctx, int units)
	{
		byte [] scratch = null;
		int returnCode = 0;
		int offset = 0;

		ctx.document.entryCountA = (ctx.reader.sizeA - 4) / 30;
		if (0 == ctx.document.entryCountA) {
			return (returnCode);
		}

		/* read character style run array */
		if(null == (scratch = new byte[ctx.reader.sizeA]))
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
			ctx.reader.offsetA + ctx.pageCount,
			ctx.reader.sizeA, ctx.buffer, scratch, 0);

		/* parse run boundaries */

		ctx.document.entriesA = new StyleEntry [ctx.document.entryCountA];
		if(null == ctx.document.entriesA)
			return (-1);

		for(int i = 0; i < ctx.document.entryCountA; i++)
		{
			/* character style run boundaries */
			ctx.document.entriesA[i] = new StyleEntry();
			ctx.document.entriesA[i].start = byte2Int(scratch, offset);
			offset += 4;
			ctx.document.entriesA[i].length = byte2Int(scratch, offset);
		}

		offset += 4;
		for(int i = 0; i < ctx.document.entryCountA; i++)
		{
			/* character style run data */
			ctx.document.entriesA[i].header = StyleReader.read(scratch, offset);
			ctx.document.entriesA[i].header.count = toDeviceUnits(ctx.document.entriesA[i].header.count,  units);
			ctx.document.entriesA[i].header.size = toDeviceUnits(ctx.document.entriesA[i].header.size, units);
			ctx.document.entriesA[i].header.version = toDeviceUnits(ctx.document.entriesA[i].header.version, units);
			ctx.document.entriesA[i].header.flags = toDeviceUnits(ctx.document.entriesA[i].header.flags, units);
			offset += 26;
		}
		return (returnCode);
	}

	static int readFontTable(PageContext ctx)
	{
		byte [] scratch = null;
		int returnCode = 0;
		int offset = 0;
		ctx.document.entryCountB = (ctx.reader.sizeK - 4) / 6;
		if (0 == ctx.document.entryCountB) {
			return (returnCode);
		}

		/* read font information block */

		if(null == (scratch = new byte[ctx.reader.sizeK]))
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
			ctx.reader.offsetK + ctx.pageCount,
			ctx.reader.sizeK, ctx.buffer, scratch, 0);

		/* parse font information block */

		ctx.document.indexesA = new Index [ctx.document.entryCountB];
		if(null == ctx.document.indexesA)
			return (-1);

		for(int i = 0; i < ctx.document.entryCountB; i++)
		{
			int tmp;
			ctx.document.indexesA[i] = new Index();
			tmp = byte2Int(scratch, offset);
			ctx.document.indexesA[i].start = toExtendedOffset(ctx, tmp);
			offset += 4;
			tmp = byte2Int(scratch, offset);
			ctx.document.indexesA[i].end = toExtendedOffset(ctx, tmp);
		}

		offset += 4;
		for(int i = 0; i < ctx.document.entryCountB; i++)
		{
			ctx.document.indexesA[i].record = ShortRecord.read(scratch, offset);

			/**
			* take only the first 5 bits (bits 0-4).
			**/
			ctx.document.indexesA[i].record.kind &= 0x1F;
			offset += 2;
		}

		return (returnCode);
	}

	static int readParagraphTable(PageContext ctx)
	{
		byte [] scratch = null;
		int returnCode = 0;
		int offset = 0;

		ctx.document.entryCountC = (ctx.reader.sizeL - 4) / (6);
		if (0 == ctx.document.entryCountC) {
			return (returnCode);
		}

		/* read paragraph style run array */

		if(null == (scratch = new byte[ctx.reader.sizeL]))
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
			ctx.reader.offsetL + ctx.pageCount,
			ctx.reader.sizeL, ctx.buffer, scratch, 0);

		/* parse paragraph style run array */

		ctx.document.indexesB = new Index [ctx.document.entryCountC];
		if(null == ctx.document.indexesB)
			return (-1);

		for(int i = 0; i < ctx.document.entryCountC; i++)
		{
			/* positions are shifted by the reader's base and extra counts */

			ctx.document.indexesB[i] = new Index();
			int tmp = byte2Int(scratch, offset);
			ctx.document.indexesB[i].start = toExtendedOffset(ctx, tmp+ctx.reader.base+ctx.reader.extra);
			offset += 4;
			tmp = byte2Int(scratch, offset);
			ctx.document.indexesB[i].end = toExtendedOffset(ctx, tmp+ctx.reader.base+ctx.reader.extra);
		}

		offset += 4;
		for(int i = 0; i < ctx.document.entryCountC; i++)
		{
			ctx.document.indexesB[i].record = ShortRecord.read(scratch, offset);

			/**
			* take only the first 5 bits (bits 0-4).
			**/

			ctx.document.indexesB[i].record.kind &= 0x1F;
			offset += ShortRecord.SIZE;
		}

		return (returnCode);
	}

	static int readSectionTable2(PageContext ctx)
	{
		byte [] scratch = null;
		byte [] levels = null;
		byte [] tailA = null;
		byte [] tailB = null;
		byte [] body = null;
		int returnCode = 0;
		int offset = 0;

		if(null == (scratch = new byte [ctx.reader.sizeD]))
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
			ctx.reader.offsetD + ctx.pageCount,
			ctx.reader.sizeD, ctx.buffer, scratch, 0);

		/* parse section table */

		ctx.groupCount = byte2Short(scratch, offset) & 0xFFFF;
		offset += 2;

		/* section header array */
		ctx.sections = new Section [ctx.groupCount];
		if(null == ctx.sections)
			return (-1);

		for(int i = 0; i < ctx.groupCount; i++)
		{
			ctx.sections[i] = new Section();
			ctx.sections[i].header = Header3.read(scratch, offset);
			offset += Header3.SIZE;
		}

		/* section data array */
		if(null == (levels = new byte[4096]))
			return (-1);

		/* parse section/row data for each section */

		int locationInFile = ctx.reader.offsetD + ctx.reader.sizeD + ctx.pageCount;
		for(int i = 0; i < ctx.groupCount; i++)
		{
			/* read section recs */
			office.office_read(ctx.file, ctx.pair[ctx.objectCount],
				locationInFile, 4096, ctx.buffer, levels, 0);
			offset = 0;

			/* traverse rows */
			int tmp = 0x01 & ctx.sections[i].header.flags;

			int rows = 0;
			if(tmp == 1)
				rows = 1;
			else
				rows = 9;

			for(int j = 0; j < 9; j++)
			{
				ctx.sections[i].rows[j] = new Block2();
				ctx.sections[i].rows[j].header = new Header4();
			}
			for (int j=0; j<rows; j++)
			{
				ctx.sections[i].rows[j].header = Header4.read(levels, offset);
				offset += Header4.SIZE;
				if((0xFF & (int)ctx.sections[i].rows[j].header.code) != 0 &&
					(0x80 & (int)ctx.sections[i].rows[j].header.level) != 0)
				{
					j = rows;
					i = ctx.groupCount;
					continue;
				}

				/* read section data from levels pages */

				/* read section data according to section type */

				if ((0xFF & (int)ctx.sections[i].rows[j].header.mode) > 0)
				{
					ctx.sections[i].rows[j].first = new byte[0xFF & (int)ctx.sections[i].rows[j].header.mode];
					if(null != ctx.sections[i].rows[j].first)
						System.arraycopy(levels, offset, ctx.sections[i].rows[j].first, 0,
														 0xFF & (int)ctx.sections[i].rows[j].header.mode);
					ctx.sections[i].rows[j].firstLength = 0xFF & (int)ctx.sections[i].rows[j].header.mode;
					offset += 0xFF & (int)ctx.sections[i].rows[j].header.mode;
				}

				if ((0xFF & (int)ctx.sections[i].rows[j].header.style) > 0)
				{
					ctx.sections[i].rows[j].third = new byte[0xFF & (int)ctx.sections[i].rows[j].header.style];
					try{
						if(null != ctx.sections[i].rows[j].third)
							System.arraycopy(levels, offset, ctx.sections[i].rows[j].third, 0,
															 0xFF & (int)ctx.sections[i].rows[j].header.style);
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						/* data past the end of the buffer is left unread */
					}
					ctx.sections[i].rows[j].secondLength = 0xFF & (int)ctx.sections[i].rows[j].header.style;
					offset += 0xFF & (int)ctx.sections[i].rows[j].header.style;
				}

				/* read count for variable section data */
				ctx.sections[i].rows[j].code = byte2Short(levels, offset);
				ctx.sections[i].rows[j].code *= 2;
				offset += 2;

				if (0 < ctx.sections[i].rows[j].code)
				{
					/* read variable section data */
					ctx.sections[i].rows[j].tail = new byte [ctx.sections[i].rows[j].code];
					if(null == ctx.sections[i].rows[j].tail)
						return (-1);

					if (levels.length - offset < ctx.sections[i].rows[j].code)
						return (0);

					System.arraycopy(levels, offset, ctx.sections[i].rows[j].tail, 0,
													 ctx.sections[i].rows[j].code);
					offset += ctx.sections[i].rows[j].code;
				}

				/* keep the row offset as its code */
				ctx.sections[i].rows[j].header.code = (short)ctx.sections[i].rows[j].header.offset;
			}
			locationInFile += offset;
		}

		/* get overrides for original section if overrides exist */

		if (0 != ctx.reader.sizeE) {
			tailA = new byte [ctx.reader.sizeE];
			if(null == tailA)
				return (-1);

			office.office_read(ctx.file, ctx.pair[ctx.objectCount],
				ctx.reader.offsetE + ctx.pageCount,
				ctx.reader.sizeE, ctx.buffer, tailA, 0);

			int sections = 0;
			offset = 0;

		    /* parse override section table */

		    sections = byte2Int(tailA, offset);
		    offset += 4;

		    if ((sections < 0) || (sections > (tailA.length - offset) / Record2.SIZE))
				return (-1);

		    ctx.sectionCount = sections;

		    ctx.blocks = new Record2 [sections];
		    int [] tSno  = new int [sections];			  /* to pick info from block */
		    if((null == ctx.blocks) || (null == tSno))
				return (-1);

		    for(int i = 0; i < sections; i++)
		    {
				ctx.blocks[i] = Record2.read(tailA, offset);
				offset += Record2.SIZE;

				if ( 0 >= ctx.blocks[i].kind )	  /* null section range */
					tSno[i] = 0;
				else
					tSno[i] = ctx.blocks[i].offset;
			}

			for(int i = 0; i < sections; i++)
			{
				/* if entry is for deleted section */
				if ( (ctx.blocks[i].kind == 0) && (-1 == byte2Int(tailA, offset)))
					offset += 4;
				else
				{
					offset = offset + 4;	/* section index */
					for(int j = 0; j < ctx.blocks[i].kind; j++)
					{
						Record3 flags = Record3.read(tailA, offset);
						offset += Record3.SIZE;
						if (-1 != flags.kind)
						{
							/* if entry is for section */
							if (0 != (flags.kind & 0x20))
							{
								/* read header of section contents */
								Header4 props = Header4.read(tailA, offset);
								offset += Header4.SIZE;

								int index = findIndexByKey(ctx.sections, ctx.groupCount, tSno[i]);
								int j2 = flags.kind&0x0F;
								if (j2 < 9)
								{
									/* insert section content into section table for modified */

									ctx.sections[index].rows[j2].header.offset = props.offset;
									ctx.sections[index].rows[j2].header.kind = props.kind;
									ctx.sections[index].rows[j2].header.flags = props.flags;
									ctx.sections[index].rows[j2].header.start = props.start;

									if ( null != ctx.sections[index].rows[j2].second )
										ctx.sections[index].rows[j2].second = null;

									if ( 0 < ((int)props.mode&0xFF) )
									{
										/* read section data for invariant section data */
										ctx.sections[index].rows[j2].second = new byte [(int)props.mode&0xFF];
										System.arraycopy(tailA,offset, ctx.sections[index].rows[j2].second,
																		  0, (int)props.mode&0xFF );
										ctx.sections[index].rows[j2].secondDataLength = (int)props.mode&0xFF;
										offset += (int)props.mode&0xFF;
									}

									if ( null != ctx.sections[index].rows[j2].fourth )
										ctx.sections[index].rows[j2].fourth = null;

									if ( 0 < ((int)props.style&0xFF) )
									{
										/* read section data for invariant section data */
										ctx.sections[index].rows[j2].fourth = new byte [(int)props.style&0xFF];
										System.arraycopy(tailA, offset, ctx.sections[index].rows[j2].fourth,
																		   0, (int)props.style&0xFF );
										ctx.sections[index].rows[j2].thirdLength = (int)props.style&0xFF;
                   								offset += (int)props.style&0xFF;
									}

									/* read count for variable section data */
									ctx.sections[index].rows[j2].code = byte2Short(tailA, offset);
									ctx.sections[index].rows[j2].code *= 2;
									offset += 2;
									if(0 < ctx.sections[index].rows[j2].code)
									{
										if ( null != ctx.sections[index].rows[j2].tail )
											ctx.sections[index].rows[j2].tail = null;

										/* read variable section data */
										ctx.sections[index].rows[j2].tail = new byte [ctx.sections[index].rows[j2].code];
										if ( null != ctx.sections[index].rows[j2].tail )
										{
											System.arraycopy(tailA, offset, ctx.sections[index].rows[j2].tail,
																			   0, ctx.sections[index].rows[j2].code);
										}
										offset += ctx.sections[index].rows[j2].code;
									}
									else if ( null != ctx.sections[index].rows[j2].tail )
									{
										ctx.sections[index].rows[j2].tail = null;
										ctx.sections[index].rows[j2].code = 0;
									}
								}
							}
							else if ( 0 != (flags.kind & 0x10) )	  /*  original section */
							{
								int index = findIndexByKey(ctx.sections, ctx.groupCount, tSno[i]);
								int j2 = flags.kind&0x0F;
								if (j2 < 9)
								{
									   ctx.sections[index].rows[j2].header.offset = flags.offset;
									   ctx.sections[index].rows[j2].header.code = (short)ctx.sections[index].rows[j2].header.offset;
								}
							}
						}
					}
				}
			}
		}

		return (returnCode);
		}


	static int readSectorMap(PageContext ctx)
	{
		byte [] sector = new byte[512];
		byte [] scratch = null;
		int returnCode = 0;
		int offset = 0;
		int count = 0;
		int index = 0;

		if(null == (scratch = new byte[ctx.reader.sizeF]))
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
						ctx.reader.offsetF + ctx.pageCount, ctx.reader.sizeF,
						ctx.buffer, scratch, 0);

		int ctxA = (0 == ctx.position) ? (ctx.reader.sizeF / 8) : ((ctx.reader.sizeF - 4)/6);
		/* page numbers follow the (ctxA + 1) four-byte file positions */
		offset = (ctxA+1) * 4;
		int tmp = 0;
		int tmpOffset = 0;
		for (int i = 0; i<ctxA; i++)
		{
			tmp = (0 == ctx.position) ?
				byte2Int(scratch, ((ctxA + 1 + i) * 4))*512 :
				byte2Short(scratch, offset+(i*2))*512;
			tmpOffset = tmp + ctx.lineCount;
			   office.office_read(ctx.file, ctx.extent, tmpOffset, 512, ctx.buffer,
										 sector, 0);
			count += sector[511];
		}
		ctx.document.docEntryCount = count;
		ctx.document.docEntries = new DocEntry [ctx.document.docEntryCount];
		if(null == ctx.document.docEntries)
			return (-1);

		for (int i = 0; i<ctxA; i++)
		{
			tmp = (0 == ctx.position) ?
				byte2Int(scratch, ((ctxA + 1 + i) * 4))*512 :
				byte2Short(scratch, offset+(i*2))*512;
			tmpOffset = tmp + ctx.lineCount;
			office.office_read(ctx.file, ctx.extent, tmpOffset, 512, ctx.buffer,
						       sector, 0);

			final int LENGTH = (int)sector[511];
			for (int j = 0; j<LENGTH; j++, index++)
			{
				ctx.document.docEntries[index] = new DocEntry();
				ctx.document.docEntries[index].rowIndex =
					byte2Int(sector, j*4);
				ctx.document.docEntries[index].colIndex =
					byte2Int(sector, ((j+1)*4));

				int tmp1 = j*((int)SegmentRecord.SIZE+1) + ((LENGTH+1)*4);
				ctx.document.docEntries[index].type =
					(byte)byte2Short(sector, tmp1);
				ctx.document.docEntries[index].style =
					SegmentRecord.read(sector, tmp1+1);

				int tmpush = (0xFF&(int)ctx.document.docEntries[index].type)*2;
				int size = (int)sector[tmpush];
				if ( 0 == size)
				{   
					tmpush = (0xFF&(int)ctx.document.docEntries[index].type)*2 + 1;
					int tmp3 = byte2Short(sector, tmpush);
					tmpush++;
					ctx.document.docEntries[index].count =
						byte2Short(sector, tmpush);
					tmp3 = tmp3 & 0xFF;
					tmpush = Integer.valueOf(Integer.toHexString(tmp3), 16);
					if (tmpush > 1)
					{
						int dataLength = (tmpush + 1) * 2;
						ctx.document.docEntries[index].data =
							new byte [(1+dataLength)];
						if(null != ctx.document.docEntries[index].data)
						{
									   try
						{
							System.arraycopy(sector, (0xFF&(int)ctx.document.docEntries[index].type)*2,
													 ctx.document.docEntries[index].data, 0, dataLength);
							} 
							catch (ArrayIndexOutOfBoundsException e)
							{	
								/* data past the end of the sector is left unread */
							}
						}
					}
				}
				else
				{
					int tmp3 = Integer.valueOf(Integer.toHexString(size & 0xFF), 16);

					ctx.document.docEntries[index].count =
						byte2Short(sector, (0xFF&(int)ctx.document.docEntries[index].type)*2 + 1);
					ctx.document.docEntries[index].data = new byte [1+(tmp3*2)];
					if (index >= ctx.document.docEntries.length)
					{
						index=ctx.document.docEntries.length-1;
					}
					if(null != ctx.document.docEntries[index].data)
					{
				     if((0xFF&(int)ctx.document.docEntries[index].type)*2 != 0)
					{
						   try
						{
							System.arraycopy(sector, (0xFF&(int)ctx.document.docEntries[index].type)*2,
													 ctx.document.docEntries[index].data, 0, (tmp3*2));
							} 
							catch (ArrayIndexOutOfBoundsException e)
							{	
								/* data past the end of the sector is left unread */
							}
					}
					}
				}
			}
		}
		return (returnCode);
	}

	static int readSectorIndex(PageContext ctx)
	{
		final int SECTOR_BYTESIZE = 512;
		byte [] sector = new byte[SECTOR_BYTESIZE];
		byte [] scratch = null;

		int returnCode = 0;
		int offset = 0;
		int count = 0;
		int index = 0;

		if(null == (scratch = new byte[ctx.reader.sizeG]))
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
						ctx.reader.offsetG + ctx.pageCount, ctx.reader.sizeG,
						ctx.buffer, scratch, 0);

		int ctxA = (0 == ctx.position) ? (ctx.reader.sizeG / 8) : ((ctx.reader.sizeG - 4)/6);
		/* page numbers follow the (ctxA + 1) four-byte file positions */
		offset = (ctxA+1) * 4;
		int tmp = 0;
		int tmpOffset = 0;
		for (int i = 0; i<ctxA; i++)
		{
			tmp = (0 == ctx.position) ?
				byte2Int(scratch, ((ctxA + 1 + i) * 4))*SECTOR_BYTESIZE :
				byte2Short(scratch, offset+(i*2))*SECTOR_BYTESIZE;
			tmpOffset = tmp + ctx.lineCount;
			   office.office_read(ctx.file, ctx.extent, tmpOffset, 512, ctx.buffer,
										 sector, 0);
			count += sector[SECTOR_BYTESIZE-1];
		}

		ctx.document.runCount = count;
		ctx.document.runs = new TextRun4 [ctx.document.runCount];
		if(null == ctx.document.runs)
			return (-1);

		for (int i = 0; i<ctxA; i++)
		{
			tmp = (0 == ctx.position) ?
				byte2Int(scratch, ((ctxA + 1 + i) * 4))*SECTOR_BYTESIZE :
				byte2Short(scratch, offset+(i*2))*SECTOR_BYTESIZE;
			tmpOffset = tmp + ctx.lineCount;
			office.office_read(ctx.file, ctx.extent, tmpOffset, 512, ctx.buffer,
						       sector, 0);

			final int LENGTH = (int)sector[SECTOR_BYTESIZE-1];
			for (int j = 0; j<LENGTH; j++, index++)
			{
				ctx.document.runs[index] = new TextRun4();
				ctx.document.runs[index].left =
					byte2Int(sector, j*4);
				ctx.document.runs[index].top =
					byte2Int(sector, (j+1)*4);

				int tmp1 = j + ((LENGTH+1)*4);
				ctx.document.runs[index].kind =
					(byte)sector[tmp1];

				int tmpush = (0xFF&(int)ctx.document.runs[index].kind)*2;
				int size = (int)sector[tmpush];
				if ( size > 0)
				{
					int runDataLen = size+1;
					ctx.document.runs[index].payload = new byte [runDataLen];
					   if(null != ctx.document.runs[index].payload)
					{
					System.arraycopy(sector, (0xFF&(int)ctx.document.runs[index].kind)*2,
													 ctx.document.runs[index].payload, 0, runDataLen);
				}
				}
			}
		}
		return (returnCode);
	}

	static int readSmallOffsets(PageContext ctx)
	{
		byte [] scratch = null;
		int returnCode = 0;
		int offset = 0;

		   if (512 < ctx.reader.sizeH)
		{
			scratch = new byte[ctx.reader.sizeH];
		}
		else
		{
			scratch = new byte[512];
		}

		if(null == scratch)
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
						ctx.reader.offsetH + ctx.pageCount, ctx.reader.sizeH,
						ctx.buffer, scratch, 0);

		ctx.blockCount = (ctx.reader.sizeH / 4) - 1;

		ctx.rangesA = new Range2 [ctx.blockCount];
		if(null == ctx.rangesA)
			return (-1);

		for(int i = 0; i < ctx.blockCount; i++)
		{
			ctx.rangesA[i] = new Range2();
			ctx.rangesA[i].start = byte2Short(scratch, offset);
			offset += 4;
			ctx.rangesA[i].end = byte2Short(scratch, offset);
		}

		return (returnCode);
	}

	static int readRunOffsets(PageContext ctx)
	{
		byte [] scratch = null;
		byte [] other = null;
		int returnCode = 0;
		int offset = 0;

		SnbdFileio file = ctx.file;

		if(null == (scratch = new byte[ctx.reader.sizeI]))
			return (-1);

		office.office_read(file, ctx.pair[ctx.objectCount],
					    ctx.reader.offsetI + ctx.pageCount, ctx.reader.sizeI,
					    ctx.buffer, scratch, 0);

		ctx.rangeCountA = (ctx.reader.sizeI / 4) - 2;

		ctx.rangesB = new Range2 [ctx.rangeCountA];
		for (int i=0; i<ctx.rangeCountA; i++)
			ctx.rangesB[i] = new Range2();

		if(null == ctx.rangesB)
			return (-1);

		for(int i = 0; i < ctx.rangeCountA; i++)
		{
			ctx.rangesB[i].start = byte2Int(scratch, offset);
			offset += 4;
			ctx.rangesB[i].end = byte2Int(scratch, offset);
		}

	    if ( null != scratch )
			scratch = null;

		ctx.rangeCountB = ctx.rangeCountA;
		if(ctx.rangeCountB > 0)
		{
			ctx.rangesC = new Range2 [ctx.rangeCountB];
		    for (int i=0; i<ctx.rangeCountB; i++)
				ctx.rangesC[i] = new Range2();

			if(null == (other = new byte[ctx.reader.sizeJ]))
				return (-1);

			office.office_read(file, ctx.pair[ctx.objectCount],
			 				ctx.reader.offsetJ + ctx.pageCount, ctx.reader.sizeJ,
			 				ctx.buffer, other, 0);

			offset=0;

			for(int i = 0; i < ctx.rangeCountB; i++)
			{
				ctx.rangesC[i].start = byte2Int(other, offset);
				offset += 4;
				ctx.rangesC[i].end = byte2Int(other, offset);
			}

			if ( null != other )
				other = null;
		}
		return (returnCode);
	}
}
