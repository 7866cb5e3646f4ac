package com.quanelix.pdf;

import com.quanelix.j2common.J2C;

/**
 * Parses glyph records out of a byte buffer and draws them as cubic paths. Every read* helper
 * advances the font's ascent field, which serves as the shared read cursor, so callers must
 * position it before reading and restore it afterwards.
 */
public final class truetypeRender
{
	public final static int COMPOSITE_MAX = 60;

	// Creation
	public static TT_GLYPH
	newTtGlyph()
	{
		// New glyphs start with xMax/yMax of 1, which is the unit scale when they are used as
		// composite components.
		TT_GLYPH glyph = new TT_GLYPH();
		glyph.xMax = 1;
		glyph.yMax = 1;
		glyph.xMax = glyph.xMax;
		glyph.yMax = glyph.yMax;
		return (glyph);
	}

	public static GlyphContour
	newTtContours()
	{
		return (new GlyphContour());
	}

	public static GlyphContour[]
	newTtContoursArray(int length)
	{
		return (new GlyphContour[length]);
	}

	public static TT_GLYPH[]
	newTtGlyphArray(int length)
	{
		return (new TT_GLYPH[length]);
	}

	static int[]
	newIntArray(int length)
	{
		return (new int[length]);
	}

	public static byte[]
	newTtByteArray(int length)
	{
		return (new byte[length]);
	}
	// *********************************************************************

	public static void
	pdfTtFree(Object aObject)
	{
	}

	static void
	loadContours(TT_GLYPH glyph, int count, int count2, byte[] buffer)
	{
		int pos = 0, i, j;

		for (i = 0; i < count; ++i)
		{
			GlyphContour p = glyph.points[i];
			// Each contour's flag array gets 3 spare slots. The flat buffer is split across
			// contours in order, so it must hold the sum of all point counts.
			p.flags = newIntArray(p.pointCount + 3);
			for (j = 0; j < p.pointCount; ++j)
				p.flags[j] = buffer[pos++];
		}
	} /* End loadContours */
	// *********************************************************************

	/******************************************************************************
	 * Read an unsigned integer from the given buffer. This will always *
	 * be of some length - for sign-conversion, please see readSigned *
	 *****************************************************************************/
	static final int
	readUnsigned(byte buffer[], TYPE1_FONT f, int numberOfOctets)
	{
		int pos;
		int returnValue = 0;

		pos = 0;
		{
			while (pos < numberOfOctets)
			{
				// Big-endian: bytes 0x01 0x2C give 300.
				returnValue <<= 8;
				returnValue |= (buffer[f.ascent++] & 0xff);
				pos++;
			}
		}
		return (returnValue);
	} /* readUnsigned() */
	// *********************************************************************

	/*****************************************************************************
	 * Read a signed integer from the given buffer. *
	 *****************************************************************************/
	static final int
	readSigned(byte buffer[], TYPE1_FONT f, int numberOfOctets)
	{
		int pos;
		int returnValue = 0;

		pos = 0;
		{
			while (pos < numberOfOctets)
			{
				returnValue <<= 8;
				returnValue |= (buffer[f.ascent++] & 0xff);
				pos++;
			}
		}

		// Only 1- and 2-octet reads need sign extension; a 4-octet read already fills the int.
		// Bytes 0xFF 0xFE give 65534, then (short) gives -2.
		if (numberOfOctets == 1)
			returnValue = (byte) returnValue;
		else if (numberOfOctets == 2)
			returnValue = (short) returnValue;

		return (returnValue);
	} /* readSigned() */
	// *********************************************************************

	/******************************************************************************
	 * Specifically read data for fields used in the truetype table. *
	 *****************************************************************************/
	static int
	readInt(byte[] buf, TYPE1_FONT f)
	{
		return (readSigned(buf, f, 4));
	}

	static int
	readUShort(byte[] buf, TYPE1_FONT f)
	{
		// Masking undoes the sign extension: 0xFF 0xFE gives 65534.
		return (readSigned(buf, f, 2) & 0xffff);
	}

	static int
	readShort(byte[] buf, TYPE1_FONT f)
	{
		return (readSigned(buf, f, 2));
	}

	static int
	readUByte(byte[] buf, TYPE1_FONT f)
	{
		return (readSigned(buf, f, 1) & 0xff);
	}

	static int
	readByte(byte[] buf, TYPE1_FONT f)
	{
		return (readSigned(buf, f, 1));
	}

	static int
	readFlags(
		byte[] buffer,
		TYPE1_FONT f,
		TT_GLYPH s,
		int contourCount,
		int pointCount,
		byte[] resultBuffer)
	{
		int pos;
		int resultPos;
		int repeats;
		int startPos;
		byte flag;

		startPos = f.ascent;

		pos = f.ascent;
		resultPos = 0;
		repeats = 0;
		flag = 0;

		while (resultPos < pointCount)
		{
			if (repeats > 0)
				repeats--;
			else
			{
				f.ascent = pos++;
				flag = (byte) readUByte(buffer, f);
				// Flag bit 0x8 means the next byte is a repeat count. Flags 0x09, 0x03 with four
				// points fill four entries with 0x09 and consume 2 bytes.
				if ((flag & 0x8) != 0)
				{
					f.ascent = pos++;
					repeats = readUByte(buffer, f);
				}
			} /* else */

			resultBuffer[resultPos++] = flag;
		} /* while */
		// Returns the number of flag bytes consumed; the cursor is left just past them.
		return (pos - startPos);
	} /* readFlags() */
	// *********************************************************************

	static final int
	loadCompositeGlyph(TYPE1_FONT font, int index, byte[] buffer, int build)
	{
		// Reads component records until one lacks flag 0x20. Flag 0x1 selects 16-bit arguments;
		// 0x8, 0x40 and 0x80 select one scale, separate x/y scales, or a 2x2 matrix.
		int arg1;
		int arg2;
		int pos;
		int flags, glyph;
		int numCompositeGlyphs;
		int startPos;
		TT_GLYPH theGlyph;
		TT_GLYPH[] compositeList;
		TT_GLYPH newGlyph;

		int pointSize;
		short xscale;
		short yscale;
		Object[] theChar;

		compositeList = null;
		theGlyph = null;
		pos = 0;
		startPos = 0;
		pointSize = 1;
		numCompositeGlyphs = 0;

		do
		{
			flags = readUShort(buffer, font);
			glyph = readUnsigned(buffer, font, 2) & 0xffff;

			if ((flags & 0x1) != 0)
				pointSize = 2;
			else
				pointSize = 1;

			if (pointSize == 1)
				arg1 = readByte(buffer, font);
			else
				arg1 = readShort(buffer, font);

			if (pointSize == 1)
				arg2 = readByte(buffer, font);
			else
				arg2 = readShort(buffer, font);

			xscale = yscale = 1;

			if ((flags & 0x8) != 0)
			{
				xscale = yscale = (short) readShort(buffer, font);
			}
			else if ((flags & 0x80) != 0)
			{
				xscale = (short) readShort(buffer, font);
				// Only the diagonal of the 2x2 matrix is kept; these two values are read and
				// dropped.
				readShort(buffer, font);
				readShort(buffer, font);
				yscale = (short) readShort(buffer, font);
			}
			else if ((flags & 0x40) != 0)
			{
				xscale = (short) readShort(buffer, font);
				yscale = (short) readShort(buffer, font);

				// Only when both scales exceed 2000 are they reset to unit scale; one large value
				// alone is kept.
				if (xscale > 2000 && yscale > 2000)
				{
					xscale = 1;
					yscale = 1;
				}
			}

			// With build 0 only the first component record is read before returning, and the
			// cursor stops after it.
			if (build == 0)
				return (0);

			if (numCompositeGlyphs == 0)
			{
				// The component list replaces this glyph's entry in getChar_objs().
				compositeList = newTtGlyphArray(COMPOSITE_MAX);
				font.getChar_objs()[index] = compositeList;
			}

			if (glyph < font.getChar_objs().length)
				theChar = (Object[])  font.getChar_objs()[glyph];
			else
				theChar = null;
			// Components that name a glyph index out of range, or a glyph not yet built into
			// getChar_objs(), are skipped. So are components after the first COMPOSITE_MAX; their
			// bytes are still consumed.
			if (theChar != null && theChar[0] != null && numCompositeGlyphs < COMPOSITE_MAX)
			{
				theGlyph = (TT_GLYPH) theChar[0];

				compositeList[numCompositeGlyphs++] = newGlyph = newTtGlyph();
				newGlyph.xMin = theGlyph.xMin;
				newGlyph.contourCount = theGlyph.contourCount;
				newGlyph.isComposite = false;
				newGlyph.points = theGlyph.points;
				// The component fields reuse glyph slots: yMin holds the component flags,
				// advanceWidth and flags hold the two arguments, and xMax/yMax hold the x/y scale.
				newGlyph.yMin = flags;
				newGlyph.advanceWidth = arg1;
				newGlyph.flags = arg2;
				newGlyph.xMax = xscale;
				newGlyph.yMax = yscale;
			} /* if */
		} while ((flags & 0x20) != 0);

		return (0);
	} /* loadCompositeGlyph() */
	// *********************************************************************

	public final static int /* Glyph loading stage : */
	ttGetGlyphData(
		TYPE1_FONT font,
		int offset,
		byte[] buffer,
		int loadStage,
		int[] isComposite)
	{
		int endOfAll;
		int pos;
		int done;
		TT_GLYPH theGlyph;
		TYPE1_FONT f = font;
		short xMax = -1;
		int bTestMode = 0;

		if (isComposite != null)
			isComposite[0] = 0;

		// The caller's cursor is saved here and put back before returning, so the scan does not
		// disturb it.
		endOfAll = f.ascent;
		f.ascent = offset;
		done = 0;
		int gIndex = 0;

		while (done == 0 && gIndex < f.getNum_glyphs())
		{
			// getChar_byte_counts() holds cumulative offsets and needs getNum_glyphs() + 1
			// entries. A glyph whose next offset equals its own has no data and gets a null entry.
			while (gIndex < f.getNum_glyphs() &&
				(f.getChar_byte_counts()[gIndex + 1] - f.getChar_byte_counts()[gIndex]) == 0)
			{
				f.getChar_objs()[gIndex] = null;
				++gIndex;
			}

			if (gIndex == f.getNum_glyphs())
				break;

			pos = offset;
			pos += f.getChar_byte_counts()[gIndex];
			f.ascent = pos;

			/**
			 * Extract glyph header
			 **/
			short numContours, xMinX, yMinY, xMaxX, yMaxY;
			numContours = (short) readUnsigned(buffer, f, 2);
			xMinX = (short) readShort(buffer, f);
			yMinY = (short) readUnsigned(buffer, f, 2);
			xMaxX = (short) readShort(buffer, f);

			// Keeps the largest xMax seen so far. It starts at -1, so -1 is returned when no glyph
			// header is read.
			if (xMaxX > xMax)
				xMax = xMaxX;
			yMaxY = (short) readUnsigned(buffer, f, 2);

			if (numContours < 0)
			{
				if (isComposite != null)
					isComposite[0]++;
				loadCompositeGlyph(font, gIndex, buffer, loadStage);
			}
			else if ((numContours <= 0) || (numContours >= 300))
			{
			} /* no contours */
			else
			{
				// On a second pass (loadStage > 0) simple glyphs are skipped, so only composites
				// are built, from the simple glyphs already stored by the first pass.
				if (loadStage > 0)
				{
					gIndex++;
					continue;
				}

				theGlyph = newTtGlyph();
				if (theGlyph == null)
				{
					J2C.pdfFree(theGlyph);

					return (0);
				}

				// Uses the running maximum, not this glyph's own xMax. A running max of 1000 and
				// an xMin of 50 give 950.
				theGlyph.xMin = xMax - xMinX;
				if (theGlyph.xMin < 0)
					theGlyph.xMin = theGlyph.xMin * -1;

				theGlyph.points = newTtContoursArray((short) (numContours + 2));

				if (theGlyph.points == null)
				{
					J2C.pdfFree(theGlyph);
					return (0);
				}

				theGlyph.isComposite = true;
				theGlyph.contourCount = numContours;

				{
					int vertCount, count;
					TT_GLYPH[] charElem;

					/**
					 * Extract last vertex + 1 index per contour
					 **/
					count = 0;
					pos = 0;
					while (count < numContours)
					{
						vertCount = readUnsigned(buffer, f, 2);
						// Each entry is the index of a contour's last point. Ends 3 and 7 give
						// point counts 4 and 4, 8 in total. An index below the previous end aborts
						// with the cursor restored and returns 0; an equal index gives a
						// zero-point contour.
						if (vertCount < pos - 1)
						{
							f.ascent = endOfAll;
							return (0);
						}
						theGlyph.points[count] = newTtContours();
						theGlyph.points[count].pointCount = vertCount - pos + 1;
						pos = vertCount + 1;
						count++;
					} /* while */

					/* total number of points in the glyph */
					vertCount = pos;

					charElem = null;

					/*------- build up the char array structure --------- */
					/*---------------------------------------------------*/
					f.getChar_objs()[gIndex] = charElem = newTtGlyphArray(2);

					charElem[0] = theGlyph;

					// Skip instructions
					pos = readUnsigned(buffer, f, 2);
					// figure out real offset
					pos = f.ascent + pos;
					f.ascent = pos;
					// This break leaves the whole glyph scan, not just this glyph. The glyph stays
					// registered in getChar_objs() with contour counts but no flags or
					// coordinates.
					if (f.ascent > f.getLenIV())
					{
						break;
					}

					byte[] flags;
					// One flag per point of the whole glyph; loadContours then splits it per
					// contour.
					flags = newTtByteArray(vertCount);

				  	for (count = 0; count < vertCount; count++)
						flags[count] = 0;

					/**
					 * Extract per-point flags (uncompressed)
					 **/
					pos = readFlags(buffer, f, theGlyph, numContours, vertCount, flags);
					/*-------------------------------------------------*/
					/* we have the flags and number of contours, so */
					/* build up the contour structures */
					/*-------------------------------------------------*/
					loadContours(theGlyph, numContours, vertCount, flags);

					pdfTtFree(flags);

					/**
					* Read the points -- X coords, then Y coords (nothing
					* interleaved). A low byte of X (or Y) flag means
					* that only one byte offset value is stored otherwise 2 bytes
					* are stored. Positive/negative is determined by the high order
					* bit.
					**/
					/* X coordinates */
					count = 0;
					int dX = 0;
					int dY = 0;
					// Absolute coordinates accumulate across all contours
					int absX = 0;
					int absY = 0;

					while (count < numContours)
					{
						byte bTag;
						theGlyph.points[count].xCoords = newIntArray(theGlyph.points[count].pointCount + 1);
						if (theGlyph.points[count].xCoords == null)
							return (0);
						pos = 0;
						while (pos < theGlyph.points[count].pointCount)
						{
							bTag = (byte) theGlyph.points[count].flags[pos];
							/* byte-sized x-axis value */
							if ((bTag & 0x2) != 0)
							{
								// A one-byte delta is unsigned, and 0x10 gives its sign. Flag 0x02
								// with byte 0x05 yields -5, and flag 0x12 with the same byte
								// yields +5.
								dX = (buffer[f.ascent++] & 0xff);
								if ((bTag & 0x10) == 0)
									dX = -dX;
							}
							else
							{ /* short-sized x-axis value */
								// Without the one-byte flag, 0x10 means "same as the previous
								// point" (delta 0). Otherwise a signed 16-bit delta follows. The Y
								// pass below uses 0x4 and 0x20 the same way.
								if ((bTag & 0x10) == 0)
									dX = (short) readUnsigned(buffer, f, 2);
								else
									dX = 0;
							}

							// The sum carries across contour boundaries because each delta is
							// relative to the previous point of the whole glyph, not of its
							// contour.
							absX += dX;
							theGlyph.points[count].xCoords[pos] = absX;

							pos++;
						} /* while */
						count++;
					} /* while */

					// Y coordinate
					count = 0;
					while (count < numContours)
					{
						byte bTag;
						theGlyph.points[count].yCoords = newIntArray(theGlyph.points[count].pointCount + 1);
						if (theGlyph.points[count].yCoords == null)
							return (0);
						pos = 0;
						while (pos < theGlyph.points[count].pointCount)
						{
							bTag = (byte) theGlyph.points[count].flags[pos];
							/* byte-sized y-axis value */
							if ((bTag & 4) != 0)
							{
								dY = (buffer[f.ascent++] & 0xff);

								if ((bTag & 0x20) == 0)
									dY = -dY;
							}
							else
							{ /* short-sized y-axis value */
								if ((bTag & 0x20) == 0)
									dY = (short) readUnsigned(buffer, f, 2);
								else
									dY = 0;
							}
							absY += dY;
							theGlyph.points[count].yCoords[pos] = absY;

							pos++;
						} /* while */
						count++;
					} /* while */
				}
			}

			// Stops the scan once the cursor passes getLenIV().
			if (f.ascent > f.getLenIV())
				break;
			gIndex++;

		} /* bouncing up and down the glyph list */

		/* Restore to initial value */
		f.ascent = endOfAll;
		return (xMax);
	} /* ttGetGlyphData() */
	// *********************************************************************

	/******************************************************************************
	 * Determine the bounds of an embedded TrueType glyph. This is done * by
	 * first querying the glyph data in build-less mode, then, if composite
	 * glyphs were found, reading the data again to build them.
	 *****************************************************************************/
	static final int
	loadGlyph(TYPE1_FONT theFont, int glyphIndex, byte[] buffer)
	{
		// The second argument is passed on as the table offset. The second pass runs only when the
		// first pass found composites and returned a non-zero xMax.
		int xMax;
		int[] isComposite;

		isComposite = newIntArray(1);

		xMax = ttGetGlyphData(theFont, glyphIndex, buffer, 0, isComposite);
		if (xMax != 0 && isComposite[0] > 0)
			ttGetGlyphData(theFont, glyphIndex, buffer, 1, null);

		pdfTtFree(isComposite);

		return (xMax);
	} /* loadGlyph() */
	// *********************************************************************

	/******************************************************************************
	 * Draw a single TrueType glyph. Note that TrueType outlines are done * in a
	 * standard quadratic B-spline format, while the path wants * cubic
	 * curves. This necessitates a quadratic spline -> cubic * spline
	 * conversion. Between two consecutive off-curve points an on-curve
	 * point is implied at their midpoint.
	 *****************************************************************************/
	public static int
	truetype_draw_glyph(
		TYPE1_FONT font,
		double x,
		double y,
		TT_GLYPH theGlyph,
		int para)
	{
		// Assumes point 0 of each contour is on-curve: it is the start point, the wrap-around end
		// point and the closing target.
		int contP; /* Current contour */
		int ptP; /* Current point, in current contour */
		int t1_x;
		int t1_y;
		int t2_x;
		int t2_y;
		TYPE1_FONT aType1;
		int isMul;
		int isMul1;

		aType1 = font;

		contP = 0;
		for (contP = 0; contP < theGlyph.contourCount; ++contP)
		{
			/**
			 * moveto ptP 0 ...
			 **/
			aType1.currentX = theGlyph.points[contP].xCoords[0];
			aType1.currentY = theGlyph.points[contP].yCoords[0];

			Type1CharStringExecutor.relativeMoveTo(aType1, 1); /* Type1-moveto */

			/**
			 * A few lines, a few curves
			 **/
			ptP = 1;

			while (ptP < theGlyph.points[contP].pointCount)
			{
				if ((theGlyph.points[contP].flags[ptP] & 1) != 0)
				{
					/* On curve control point -- draw a line */
					t1_x = theGlyph.points[contP].xCoords[ptP];
					t1_y = theGlyph.points[contP].yCoords[ptP];

					Type1CharStringExecutor.lineTo(aType1, t1_x, t1_y);
					aType1.currentX = t1_x;
					aType1.currentY = t1_y;
					ptP++;
				} /* if line */
				else
				{

					/**
					 * Get the control points for the following curve:
					 * current point, the off-curve point ptP and the
					 * point after it (or the contour start)
					 **/

					if (ptP + 1 < theGlyph.points[contP].pointCount)
						isMul = theGlyph.points[contP].flags[ptP + 1];
					else
						isMul = 1;

					// Past the end of the contour, the following point is the contour start and
					// counts as on-curve.
					if (ptP + 2 < theGlyph.points[contP].pointCount)
						isMul1 = theGlyph.points[contP].flags[ptP + 2];
					else
						isMul1 = 1;

					t1_x = theGlyph.points[contP].xCoords[ptP];
					t1_y = theGlyph.points[contP].yCoords[ptP];

					if (ptP + 1 < theGlyph.points[contP].pointCount)
					{
						t2_x = theGlyph.points[contP].xCoords[ptP + 1];
						t2_y = theGlyph.points[contP].yCoords[ptP + 1];
					}
					else
					{
						t2_x = theGlyph.points[contP].xCoords[0];
						t2_y = theGlyph.points[contP].yCoords[0];
					}

					/* Simple bezier curve control
					 * point:*********************************************** */
					if ((isMul & 1) == 1)
					{
						/* Convert to three control points */
						int xb = t1_x + (int) (0.333 * (t2_x - t1_x));
						int yb = t1_y + (int) (0.333 * (t2_y - t1_y));
						// The first control point lies 2/3 of the way from the current point to
						// the off-curve point. The cast truncates: current 0 and off-curve 30 give
						// (int)19.98 = 19.
						int xa = aType1.currentX + (int) (0.666 * (t1_x - aType1.currentX));
						int ya = aType1.currentY + (int) (0.666 * (t1_y - aType1.currentY));
						Type1CharStringExecutor.curveThrough(
							aType1,
							aType1.currentX,
							aType1.currentY,
							xa,
							ya, /* 1st cubic control point */
							xb,
							yb, /* 2nd cubic control point */
							t2_x,
							t2_y); /* End point */

						aType1.currentX = t2_x; /* where the curve came from */
						aType1.currentY = t2_y;

						/* Advance two points */
						ptP += 2;
					} /* Simple Bezier curve control point */
					/* Main beastie -- the implied curve control points ****** */
					else if ((isMul1 & 1) == 1)
					{
						/***************************************************************
						** Contains an implied oncurve control point between **
						** the two off-curve points, so we need to get the **
						** implied midpoint **
						***************************************************************/
						int t3_x;
						int t3_y;

						if (ptP + 2 < theGlyph.points[contP].pointCount)
						{
							t3_x = theGlyph.points[contP].xCoords[ptP + 2];
							t3_y = theGlyph.points[contP].yCoords[ptP + 2];
						}
						else
						{
							t3_x = theGlyph.points[contP].xCoords[0];
							t3_y = theGlyph.points[contP].yCoords[0];
						}

						/* This is the implied point */

						int implied_x = t1_x + (t2_x - t1_x) / 2;
						// Midpoints use integer division, which truncates toward zero: 10 and 15
						// give 12.
						int implied_y = t1_y + (t2_y - t1_y) / 2;

						/* Convert to three control points */
						/* 1st curve ---------------------------------- */

						int xb = (int) (aType1.currentX + 0.666 * (t1_x - aType1.currentX));
						int yb = (int) (aType1.currentY + 0.666 * (t1_y - aType1.currentY));

						int xa = (int) (t1_x + 0.333 * (implied_x - t1_x));
						int ya = (int) (t1_y + 0.333 * (implied_y - t1_y));

						Type1CharStringExecutor.curveThrough(
							aType1,
							aType1.currentX,
							aType1.currentY, /* Where we came FROM on previous curve */
							xb,
							yb, /* 1st cubic control point */
							xa,
							ya, /* 2nd cubic control point */
							implied_x,
							implied_y); /* End point */
						/* 2nd curve ---------------------------------- */

						aType1.currentX = implied_x; /* where the curve came from */
						aType1.currentY = implied_y;

						/* first control point */
						xb = (int) (implied_x + 0.666 * (t2_x - implied_x));
						yb = (int) (implied_y + 0.666 * (t2_y - implied_y));

						/* second control point */
						xa = (int) (t2_x + 0.333 * (t3_x - t2_x));
						ya = (int) (t2_y + 0.333 * (t3_y - t2_y));

						Type1CharStringExecutor.curveThrough(
							aType1,
							aType1.currentX,
							aType1.currentY,
							xb,
							yb, /* 1st cubic control point */
							xa,
							ya, /* 2nd cubic control point */
							t3_x,
							t3_y); /* End point */

						aType1.currentX = t3_x;
						aType1.currentY = t3_y;

						/* Advance three points */
						ptP += 3;
					} /* if curve with next point offcurve */

					else
					{

						/**
						 * Three off-curve points in a row -- two implied
						 * midpoints, so three curves
						 **/
						int t3_x;
						int t3_y;
						int t4_x;
						int t4_y;

						// Reaching this branch means isMul1 came from a real flag, so ptP + 2 is
						// inside the contour and needs no wrap-around check.
						t3_x = theGlyph.points[contP].xCoords[ptP + 2];
						t3_y = theGlyph.points[contP].yCoords[ptP + 2];
						if (ptP + 3 < theGlyph.points[contP].pointCount)
						{
							t4_x = theGlyph.points[contP].xCoords[ptP + 3];
							t4_y = theGlyph.points[contP].yCoords[ptP + 3];
						}
						else
						{
							t4_x = theGlyph.points[contP].xCoords[0];
							t4_y = theGlyph.points[contP].yCoords[0];
						}

						/* First curve ---------------------------------- */

						/* convert to explicit normalized point */

						int xb = t1_x + ((t2_x - t1_x) / 2);
						int yb = t1_y + ((t2_y - t1_y) / 2);

						int xa = (int) (aType1.currentX + 0.666 * (t1_x - aType1.currentX));
						int ya = (int) (aType1.currentY + 0.666 * (t1_y - aType1.currentY));

						Type1CharStringExecutor.curveThrough(
							aType1,
							aType1.currentX,
							aType1.currentY, /* Where we came FROM on previous curve */
							xa,
							ya, /* 1st cubic control point */
							(int) (t1_x + 0.333 * (xb - t1_x)),
							(int) (t1_y + 0.333 * (yb - t1_y)),
							xb,
							yb); /* End point */

						aType1.currentX = xb; /* where the curve came from */
						aType1.currentY = yb;

						/* Second curve ---------------------------------- */

						xb = t2_x + (t3_x - t2_x) / 2;
						yb = t2_y + (t3_y - t2_y) / 2;

						/* First cubic control point */

						xa = (int) (aType1.currentX + 0.666 * (t2_x - aType1.currentX));
						ya = (int) (aType1.currentY + 0.666 * (t2_y - aType1.currentY));

						Type1CharStringExecutor.curveThrough(
							aType1,
							aType1.currentX,
							aType1.currentY,
							xa,
							ya, /* 1st cubic control point */
							(int) (t2_x + 0.333 * (xb - t2_x)),
							(int) (t2_y + 0.333 * (yb - t2_y)),
							xb,
							yb); /* End point */

						aType1.currentX = xb;
						aType1.currentY = yb;

						// If point ptP + 3 is also off-curve, the third curve is not drawn here.
						// The loop advances by two and resumes from the last implied midpoint.
						if (ptP + 3 < theGlyph.points[contP].pointCount
							&& (theGlyph.points[contP].flags[ptP + 3] & 1) == 0)
						{
							/* More off-curve points follow -- continue from the implied midpoint */
							ptP += 2;
							continue;
						}

						/* Third curve ---------------------------------- */

						xa = (int) (aType1.currentX + 0.666 * (t3_x - aType1.currentX));
						ya = (int) (aType1.currentY + 0.666 * (t3_y - aType1.currentY));

						Type1CharStringExecutor.curveThrough(
							aType1,
							aType1.currentX,
							aType1.currentY,
							xa,
							ya, /* 1st cubic control point */
							(int) (t3_x + 0.333 * (t4_x - t3_x)),
							(int) (t3_y + 0.333 * (t4_y - t3_y)),
							t4_x,
							t4_y); /* End point */

						aType1.currentX = t4_x;
						aType1.currentY = t4_y;

						/* Advance four points */
						ptP += 4;
					}
					/* else both offcurve */

				} /* else curve */
			} /* while */

			// Every contour is closed with a line back to point 0.
			Type1CharStringExecutor.lineTo(
				aType1,
				theGlyph.points[contP].xCoords[0],
				theGlyph.points[contP].yCoords[0]); /* Close the contour */

		} /* while */

		/**
		 * Finish the path in the requested paint mode
		 **/

		switch (para)
		{
			// para 1 paints with mode 2, para 2 with mode 3, and any other value with mode 1.
			case 1 :
				Type1CharStringExecutor.paintPath(aType1, 2);
				break;
			case 2 :
				Type1CharStringExecutor.paintPath(aType1, 3);
				break;
			default :
				Type1CharStringExecutor.paintPath(aType1, 1);
				break;
		}
		return (0);

	} /* truetype_draw_glyph() */
	// *********************************************************************

}
