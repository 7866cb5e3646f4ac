package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnowDoc;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class doc extends SnowDoc implements DocumentInputInterface
{
	private static int	defaultLimit	= 40;

	private int			offset			= 0;

	private ReaderState	context			= null;

	static double getZoomScale(int flags1)
	{
		double scale=0;

		switch (flags1)
		{
			case 1:
				scale=100.0;
				break; // 100%
			case 2:
				scale=5.0;
				break; // 5%
			case 3:
				scale=10.0;
				break; // 10%
			case 4:
				scale=20.0;
				break; // 20%
			case 5:
				scale=25.0;
				break; // 25%
			case 6:
				scale=30.0;
				break;
			case 7:
				scale=40.0;
				break;
			case 8:
				scale=50.0;
				break;
			case 9:
				scale=60.0;
				break;
			case 10:
				scale=70.0;
				break;
			case 11:
				scale=75.0;
				break;
			case 12:
				scale=80.0;
				break;
			case 13:
				scale=90.0;
				break;
			case 0x23:
				scale=2.5;
				break;
			case 0x24:
				scale=7.5;
				break;
			case 0x25:
				scale=12.5;
				break;
			case 0x26:
				scale=15.0;
				break;
			case 0x27:
				scale=17.5;
				break;
			case 0x28:
				scale=22.5;
				break;
			case 0x29:
				scale=27.5;
				break;
			case 0x2A:
				scale=32.5;
				break;
			case 0x2B:
				scale=35.0;
				break;
			case 0x2C:
				scale=37.5;
				break;
			case 0x2D:
				scale=42.5;
				break;
			case 0x2E:
				scale=45.0;
				break;
			case 0x2F:
				scale=47.5;
				break;
			case 0x30:
				scale=52.5;
				break;
			case 0x31:
				scale=55.0;
				break;
			case 0x32:
				scale=57.5;
				break;
			case 0x33:
				scale=62.5;
				break;
			case 0x34:
				scale=65.0;
				break;
			case 0x35:
				scale=67.5;
				break;
			case 0x36:
				scale=72.5;
				break;
			case 0x37:
				scale=77.5;
				break;
			case 0x38:
				scale=82.5;
				break;
			case 0x39:
				scale=85.0;
				break;
			case 0x3A:
				scale=87.5;
				break;
			case 0x3B:
				scale=92.5;
				break;
			case 0x3C:
				scale=95.0;
				break;
			case 0x3D:
				scale=97.5;
				break; // 97.5%
			case 0x3E:
				scale=97.0;
				break; // 97%
		}

		return (scale);
	}

	/**
	 * Inserts a region into columnMargins so the list stays sorted by ascending top. Entries from
	 * pos onward are shifted up one slot along with their tabs. A region whose top is not below
	 * any existing top is appended. columnIndexB is always incremented, even when a write went out
	 * of bounds and was ignored.
	 */
	static int addRegionEntry(RenderContext2 ctx,
			int top, int left, int height, int width)
	{
		int pos=0;
		boolean done=false;

		while (!done && pos < ctx.columnIndexB)
		{
			try
			{
				// keep the regions sorted by their top coordinate
				if (top < ctx.columnMargins[pos].y)
				{
					for (int tabCount=ctx.columnIndexB; tabCount>pos; tabCount--)
					{
						// A fresh Margins is made for each slot so shifted entries never share an
						// object with the slot below them.
						ctx.columnMargins[tabCount] = new Margins();
						ctx.columnMargins[tabCount].y
								= ctx.columnMargins[tabCount-1].y;
						ctx.columnMargins[tabCount].x
								= ctx.columnMargins[tabCount-1].x;
						ctx.columnMargins[tabCount].height
								= ctx.columnMargins[tabCount-1].height;
						ctx.columnMargins[tabCount].width
								= ctx.columnMargins[tabCount-1].width;
						ctx.tabs[tabCount] = ctx.tabs[tabCount-1];
					}

					ctx.columnMargins[pos].y = top;
					ctx.columnMargins[pos].x = left;
					ctx.columnMargins[pos].height = height;
					ctx.columnMargins[pos].width = width;

					done = true;
				}
			}
			catch (java.lang.ArrayIndexOutOfBoundsException e)
			{
			}
			pos++;
		}

		if (!done)
		{
			try
			{
				ctx.columnMargins[ctx.columnIndexB] = new Margins();
				ctx.columnMargins[ctx.columnIndexB].y = top;
				ctx.columnMargins[ctx.columnIndexB].x = left;
				ctx.columnMargins[ctx.columnIndexB].height = height;
				ctx.columnMargins[ctx.columnIndexB].width = width;
				// An appended region is marked as not yet rendered in underline. Inserted regions
				// leave palette unchanged, so palette is not shifted together with the margins.
				ctx.palette[ctx.columnIndexB] = 0;
				ctx.tabCount = ctx.columnIndexB;
			}
			catch (java.lang.ArrayIndexOutOfBoundsException e)
			{
			}
		}

		ctx.columnIndexB++;

		return (0);
	}

	/**
	 * Looks up an exact match on all four coordinates and records its index in tabCount. Otherwise
	 * the region is added. In underline mode each region is prepared at most once, tracked by its
	 * palette flag.
	 */
	static void markRegion(RenderContext2 ctx,
			int top, int left, int height, int width)
	{
		boolean done = false;
		int i = 0;
		Rectangle curRegion = new Rectangle();

		while (false == done && i < ctx.columnIndexB)
		{
			try
			{
				if ((top == ctx.columnMargins[i].y)
						&& (left == ctx.columnMargins[i].x)
						&& (height == ctx.columnMargins[i].height)
						&& (width == ctx.columnMargins[i].width))
				{
					done = true;
					ctx.tabCount = i;
				}
			}
			catch (java.lang.ArrayIndexOutOfBoundsException e)
			{
			}

			i++;
		}

		if (false == done)
		{
			addRegionEntry(ctx, top, left, height, width);
		}

		try
		{
			if (ctx.underlineFlag)
			{
				// The index i is one past the matched entry, or columnIndexB before adding when
				// there was no match, so it is not always the slot of this region.
				if (ctx.palette[i] == 0) // If this object was not yet rendered in underline
											// then do it.
				{
					curRegion.x = left;
					curRegion.width = width;
					curRegion.y = top;
					curRegion.height = height;

					TextLayout.prepareRectangle(ctx, curRegion);

					ctx.palette[i] = 1;
				}
			}
		}
		catch (java.lang.ArrayIndexOutOfBoundsException e)
		{
		}
	}

	/**
	 * Walks the record stream and fills ats, range, win and fromHeader. Returns -1 when a property
	 * table does not fit in the stream or has a negative count, and 0 otherwise.
	 */
	static int parseRecords(ParseState ats, byte[] stream,
			int streamLength, int ex_dpi,
			Rectangle range, Rectangle win,
			int[] fromHeader)
	{
		BlockHeader txrec=new BlockHeader();

		int pos=0;

		Pair rangebuf = new Pair();
		PackedWord[] grpf = null;
		int grpf_length=0;
		int grpf_index=0;
		Rectangle oldRange = new Rectangle();
		Rectangle window = (Rectangle)win.clone();

		int count=0;

		// go as long as at least the header is in the stream

		while ((pos+8) <= streamLength)
		{
			// read the header for the next record

			txrec.code = byte2Short(stream, pos);
			txrec.length = byte2Short(stream, pos+2);
			txrec.offset = byte2Int(stream, pos+4);


			// step forward byte by byte until a valid record type is found
			while ( (txrec.length&0xf000) != 0xF000)
			{
				pos++;
				if ((pos+8) <= streamLength)
				{
					txrec.code = byte2Short(stream, pos);
					txrec.length = byte2Short(stream, pos+2);
					txrec.offset = byte2Int(stream, pos+4);
				}
				else
				{
					break; // Leave so we don't get into a busted position
				}
			}

			// The position always moves past the 8-byte header here, even when the resync loop ran
			// out of stream, so the outer condition then ends the loop.
			pos += 8;
			switch (txrec.length&0xffff)
			{
				// No body skip is done for 0xF004, so parsing continues with the first child
				// record inside it.
				case 0xF004:
					// container record: its children follow directly

					break;

				case 0xF00A:
					rangebuf.first = byte2Int(stream, pos);
					rangebuf.second = byte2Int(stream, pos+4);

					ats.value = rangebuf.first;
					ats.flags = rangebuf.second;
					ats.type = txrec.getCount();

					pos += txrec.offset;

					break;

				case 0xF00B:
					count = txrec.getCount();

					// free up any previous grpf buffer
					if (null != grpf)
					{
						grpf = null;
					}

					// the fixed entries must fit in the remaining stream
					if ((count < 0) || ((long) count*6 > (long) streamLength-pos))
					{
						return (-1);
					}

					grpf = new PackedWord[count];

					// make sure allocation occurred properly, abort now if not
					if (null == grpf)
					{
						return (-1);
					}

					// the fixed 6-byte entries come first, their extra data follows them
					grpf_length = pos;
					grpf_index = pos + (count * 6);

					for (int i=0; i<count; i++)
					{
						grpf[i] = new PackedWord();
						grpf[i].flags = byte2Short(stream, pos);
						grpf[i].low = byte2Int(stream, pos+2);
						pos += 2+4;
						grpf[i].high = 0;
						grpf[i].data = null;

						// now read in the actual data, if any, into the word
						// status words with no data will skip this

						if (grpf[i].getStatus() != 0)
						{
							if (grpf[i].low > 0)
							{
								// the data cannot be larger than the stream holding it
								if ((long) grpf[i].low*2 > streamLength)
								{
									return (-1);
								}

								// allocate a buffer for its data
								grpf[i].data = new short[grpf[i].low+6];

								// make sure allocation occurred properly
								if (grpf[i].data == null)
								{
									return (-1);
								}

								// read in the data
								if ((grpf[i].getType() == 325)
										|| (grpf[i].getType() == 326)
										|| (grpf[i].getType() == 407)
										|| (grpf[i].getType() == 463)
										|| (grpf[i].getType() == 899))
								{
									if ((long) grpf_index+((long) grpf[i].low+6)*2 > streamLength)
									{
										return (-1);
									}
									for (int k=0; k<(grpf[i].low+6); k++)
									{
										grpf[i].data[k] = byte2Short(stream, grpf_index+k*2);
									}
									// The index advances by low+6 while the read used (low+6)*2
									// bytes, so it counts 16-bit units rather than bytes. Both
									// branches step the same way.
									grpf_index = grpf_index+grpf[i].low+6;
								}
								else
								{
									if ((long) grpf_index+(long) grpf[i].low*2 > streamLength)
									{
										return (-1);
									}
									for (int k=0; k<grpf[i].low; k++)
									{
										grpf[i].data[k] = byte2Short(stream, grpf_index+k*2);
									}
									grpf_index = grpf_index+grpf[i].low;
								}
								grpf[i].high = grpf[i].low;
							}
						}
					}

					ats.count = count;
					ats.entries = grpf;

					// The record is skipped using the saved start of its body, so the extra data
					// read through grpf_index does not move the position.
					pos = grpf_length+txrec.offset;
					break;

				case 0xF00D:
					fromHeader[0] = stream[pos+3]&0xff;
					fromHeader[0] <<= 8;
					fromHeader[0] |= stream[pos+2]&0xff;
					fromHeader[0] <<= 8;
					fromHeader[0] |= stream[pos+1]&0xff;
					fromHeader[0] <<= 8;
					fromHeader[0] |= stream[pos]&0xff;
					fromHeader[0] <<= 8;
					// only the upper 16 bits of the value are kept
					fromHeader[0] = byte2Int(stream, pos);
					fromHeader[0] >>= 16;
					pos += txrec.offset;

					break;

				case 0xF009:
					window.x = byte2Int(stream, pos);
					window.y = byte2Int(stream, pos+4);
					window.width = byte2Int(stream, pos+8);
					window.height = byte2Int(stream, pos+12);

					// note: this is in 1440ths of an inch
					window.y = ((int) (((window.y)*ex_dpi)/1440.0));
					window.x = ((int) (((window.x)*ex_dpi)/1440.0));
					window.height = ((int) (((window.height)*ex_dpi)/1440.0));
					window.width = ((int) (((window.width)*ex_dpi)/1440.0));
					pos += txrec.offset;

					// hand the new window back to the caller and keep the
					// previous one for offsetting the clip extents
					oldRange.y = win.y;
					oldRange.height = win.height;
					oldRange.width = win.width;
					oldRange.x = win.x;
					win.y = window.y;
					win.height = window.height;
					win.width = window.width;
					win.x = window.x;
					window.y = oldRange.y;
					window.height = oldRange.height;
					window.width = oldRange.width;
					window.x = oldRange.x;
					break;

				case 0xF00F:
					range.x = byte2Int(stream, pos);
					range.y = byte2Int(stream, pos+4);
					range.width = byte2Int(stream, pos+8);
					range.height = byte2Int(stream, pos+12);

					// note: this is in 1440ths of an inch
					range.y = ((int) (((range.y)*ex_dpi)/1440.0));
					range.x = ((int) (((range.x)*ex_dpi)/1440.0));
					range.height = ((int) (((range.height)*ex_dpi)/1440.0));
					range.width = ((int) (((range.width)*ex_dpi)/1440.0));

					// To offset clipping extents & add the Window.x & Window.y values
					range.y -= window.y;
					range.x -= window.x;
					range.height -= window.y;
					range.width -= window.x;

					pos += txrec.offset;

					break;
				default:
					if ((txrec.length&0xffff) >= 0xF000)
					{
						pos += txrec.offset;
					}
					break;
			}
		}

		return (0);
	}

	/**
	 * Parses the record, places its extents within clipWin using scale, reads the properties and
	 * draws the shape. Drawing is skipped for type 75 and for records with flag bit 0 set. Returns
	 * 0 when clipWin is null.
	 */
	static int renderRecord(ReaderState context,
			RenderContext2 m_ctx,
			Graphics2D g,
			Rectangle clipWin,
			Rectangle winData,
			PointD scale,
			Rectangle scaledClipWin,
			int xdpi,
			byte[] stream,
			int length,
			int[] currentArg,
			int[] argR,
			Metrics fixupd)
	{
		int type=0;
		int formatFlags=0;
		int status=0;
		Bundle ags=new Bundle();
		ColorFill props=new ColorFill();
		LineStyle props2=new LineStyle();
		GradientStyle props3=new GradientStyle();
		BorderProps props4=new BorderProps();
		Transform2 props7=new Transform2();
		PageGeometry props8=new PageGeometry();
		ImageProps props9=new ImageProps();
		ShapeFrame props12=new ShapeFrame();
		TextBoxProps props13=new TextBoxProps();
		ParseState ats=new ParseState();
		Rectangle outRegion=new Rectangle();
		int flipH=0;
		int flipV=0;

		// parse the format
		parseRecords(ats,stream,length,xdpi,scaledClipWin,winData,currentArg);
		formatFlags = ats.flags;
		type = ats.type;
		// Bits 0x40 and 0x80 of the parsed flags select horizontal and vertical flips.
		flipH = (ats.flags&0x40);
		flipV = (ats.flags&0x80);
		argR[0] = 0;

		if (clipWin == null)
		{
			return 0;
		}

		if (75 == type)
		{
			// no extents were parsed, so the clip window is used
			if (scaledClipWin.y == 0 && scaledClipWin.x == 0 && scaledClipWin.height == 0
					&& scaledClipWin.width == 0)
			{

				scaledClipWin.y = clipWin.y;
				scaledClipWin.x = clipWin.x;
				scaledClipWin.height = clipWin.height;
				scaledClipWin.width = clipWin.width;
			}
			else
			{
				// scale the parsed extents and place them inside the clip window
				int width=(int) ((scaledClipWin.width-scaledClipWin.x)*scale.x);
				int height=(int) ((scaledClipWin.height-scaledClipWin.y)*scale.y);

				scaledClipWin.x = (int) (clipWin.x+(scaledClipWin.x)*scale.x);
				scaledClipWin.y = (int) (clipWin.y+(scaledClipWin.y)*scale.y);
				scaledClipWin.width = scaledClipWin.x+width;
				scaledClipWin.height = scaledClipWin.y+height;
			}
			argR[0] = ats.value;
		}
		else if (type == 0 && 0 != (formatFlags&1))
		{
			if (scaledClipWin.y == 0 && scaledClipWin.x == 0 && scaledClipWin.height == 0
					&& scaledClipWin.width == 0)
			{
				scaledClipWin.y = clipWin.y;
				scaledClipWin.x = clipWin.x;
				scaledClipWin.height = clipWin.height;
				scaledClipWin.width = clipWin.width;
			}
			else
			{
				int width=(int) ((scaledClipWin.width-scaledClipWin.x)*scale.x);
				int height=(int) ((scaledClipWin.height-scaledClipWin.y)*scale.y);

				scaledClipWin.x = (int) (clipWin.x+(scaledClipWin.x)*scale.x);
				scaledClipWin.y = (int) (clipWin.y+(scaledClipWin.y)*scale.y);
				scaledClipWin.width = scaledClipWin.x+width;
				scaledClipWin.height = scaledClipWin.y+height;
			}

			// For a group record, the scale becomes output size over parsed window size. A window
			// with equal left and right edges divides by zero and yields an infinite or NaN scale.
			if ((0 != winData.x) || (winData.y != 0) || (winData.width != 0)
					|| (winData.height != 0))
			{
				// derive the scale from the output region and the parsed window
				scale.x = (float) (scaledClipWin.width-scaledClipWin.x)
						/(winData.width-winData.x);
				scale.y = (float) (scaledClipWin.height-scaledClipWin.y)
						/(winData.height-winData.y);
			}
		}
		else
		{
			if (scaledClipWin.y == 0 && scaledClipWin.x == 0 && scaledClipWin.height == 0
					&& scaledClipWin.width == 0)
			{
				scaledClipWin.y = clipWin.y;
				scaledClipWin.x = clipWin.x;
				scaledClipWin.height = clipWin.height;
				scaledClipWin.width = clipWin.width;
			}
			else
			{
				int width=(int) ((scaledClipWin.width-scaledClipWin.x)*scale.x);
				int height=(int) ((scaledClipWin.height-scaledClipWin.y)*scale.y);

				scaledClipWin.x = (int) (clipWin.x+(scaledClipWin.x)*scale.x);
				scaledClipWin.y = (int) (clipWin.y+(scaledClipWin.y)*scale.y);
				scaledClipWin.width = scaledClipWin.x+width;
				scaledClipWin.height = scaledClipWin.y+height;
			}
		}

		outRegion.x = scaledClipWin.x;
		outRegion.y = scaledClipWin.y;
		outRegion.width = scaledClipWin.width;
		outRegion.height = scaledClipWin.height;

		// get the property records
		ShapeRenderer.readProperties(ats.count,ats.entries,props);
		ShapeRenderer.readProperties(ats.count,ats.entries,props2);
		ShapeRenderer.readProperties(ats.count,ats.entries,props7);
		ShapeRenderer.readProperties(ats.count,ats.entries,props3);
		ShapeRenderer.readProperties(ats.count,ats.entries,props4);
		ShapeRenderer.readProperties(ats.count,ats.entries,props8);
		ShapeRenderer.readProperties(ats.count,ats.entries,props9);
		ShapeRenderer.readProperties(ats.count,ats.entries,props12);
		ShapeRenderer.readProperties(ats.count,ats.entries,props13);

		ags.frame = null;
		ags.textBox = null;
		ags.shadow = null;
		ags.image = null;
		ags.perspective = null;
		ags.callout = null;
		ags.extrusion = null;
		ags.connector = null;
		ags.protection = null;

		status = ShapeRenderer.prepareOutline(outRegion,(short) xdpi,props4.points.count*2,
				props4.points.values,props4.points.offset);

		// When the image height is -1 it falls back to the scaled region height. Otherwise it is
		// treated as points and converted to pixels at xdpi/72.
		if (-1.0 == props9.height)
		{
			props9.height = (scaledClipWin.height-scaledClipWin.y)*scale.y;
		}
		else
		{
			props9.height = props9.height*xdpi/72;
		}

		ags.fill = props;
		ags.line = props2;
		ags.gradient = props3;
		ags.transform = props7;
		ags.border = props4;
		ags.image = props9;
		ags.frame = props12;
		ags.textBox = props13;

		// EMU to points
		props2.width /= 9525;

		// mirror horizontally inside the container bounds
		if ((null != fixupd) && (null != fixupd.bounds)
				&& (0 != (fixupd.flags&0x40)))
		{
			// Mirroring within the container maps x to bounds.x + bounds.width - x for both edges.
			// With bounds 0..100, edges 10 and 30 become 90 and 70, so left and right end up
			// reversed.
			int swap = outRegion.x;
			outRegion.x = fixupd.bounds.width+fixupd.bounds.x-swap;
			outRegion.width = fixupd.bounds.x+fixupd.bounds.width-outRegion.width;
		}

		if (flipH != 0)
		{
			// These shape types do not get their edges swapped when flipped.
			if ((type != 20) && (type != 87) && (type != 88) && (type != 176))
			{
				int swap = outRegion.x;
				outRegion.x = outRegion.width;
				outRegion.width = swap;
			}
		}

		// mirror vertically inside the container bounds
		if ((null != fixupd) && (null != fixupd.bounds)
				&& (0 != (fixupd.flags&0x80)))
		{
			int swap = outRegion.y;
			outRegion.y = fixupd.bounds.height+fixupd.bounds.y-swap;
			outRegion.height = fixupd.bounds.y+fixupd.bounds.height-outRegion.height;
		}
		if ((flipV != 0))
		{
			if ((type != 20) && (type != 87) && (type != 88) && (type != 176))
			{
				int swap = outRegion.y;
				outRegion.y = outRegion.height;
				outRegion.height = swap;
			}
		}

		ags.flipH = flipH;
		ags.flipV = flipV;

		if (m_ctx.inHeader)
		{
			m_ctx.extStream.setXdpi(xdpi);
			m_ctx.extStream.setYdpi(xdpi);
		}

		if ((type != 75)
				&& (0 == (formatFlags&1)))
		{
			status = ShapeRenderer.drawShape(g,outRegion,type,ags,
					m_ctx.extStream,m_ctx.inHeader);
		}

		return status;
	}

}
