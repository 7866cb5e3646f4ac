/*
 * Walks a little-endian stream of drawing records from state.pos up to recordBounds[0],
 * dispatching on each record's 16-bit type, and fills a pool of DrawingShape entries in
 * state.shapes, indexed by a nesting counter sp. Anchor records turn cell or parent-relative
 * coordinates into pixel positions and grow the page extents. Picture records append stored or
 * inflated data to state.blobs. Text records lay out the shape's text and draw it either into an
 * offscreen image blitted onto the page canvas, or through docext calls when direct output is on.
 * The pool must exist before any record that indexes state.shapes, and sp is carried between calls
 * through state.savedLevel.
 */
package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.DataBuffer1_2;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.pdfflate;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * excel filter class
 */
public final class excel extends FormatFilter implements DocumentInputInterface
{
	/**
	 * Walks the drawing records of a sheet: collects shapes, anchors and embedded
	 * pictures, and draws the text of text boxes.
	 *
	 * @param state
	 * @param recordBounds
	 * @return result of the last read
	 */
	private static int renderSheetRecords(ParseState state, final int[] recordBounds)
	{
		new Point(); new Point(); new Point(); new Point();

		// h holds the value of the most recent readAhead or readBoundName call and becomes the
		// method's return value.
		int shapeGroupStyle = 0; int ndwId = 0; int h = 0;
		// Set only by the 61447 record and kept across loop iterations, so it decides how every
		// later picture record in the default branch is handled until another 61447 record
		// arrives.
		byte dwFlavor = 0;
		// pIdx is a one-element holder: it passes the expected uncompressed length into
		// pdf_decomp_flate_stream, and its value after the call is used as the inflated byte
		// count.
		int[] pIdx = new int[1]; Object obj = null; Object obj2 = null;
		// One DrawingBounds instance is reused for every compressed picture record; each record
		// overwrites all of the fields it reads.
		DrawingBounds dgc = new DrawingBounds();
		// Declared shape count from the 61446 record; the pool is sized from it plus 512 spare
		// entries.
		int shapeTotal = 0;
		int sh = 0;
		int lastDrawing = 0;
		// Index of the shape last targeted by a 61456 or stored-picture record; it is also read by
		// the extent check in the 61455 branch.
		int anchorShape = 0;
		int idxMt = 0;
		// Filled by readBoundName; bit value 4 selects centered line layout, otherwise the text is
		// word-wrapped.
		short szTitle[] = new short[1];

		// A positive saved level keeps only its low byte, e.g. 261 becomes 5; zero or negative
		// values are used unchanged.
		int sp = 0 < state.savedLevel ? state.savedLevel & 0xFF : state.savedLevel;

		// parse the records into the work area
		while (state.pos < recordBounds[0])
		{
			// stuff is stored little endian
			int recOpts = readShortLE(state.data, state.pos) & 0xF;
			// The first 16-bit word packs 4 option bits and a 12-bit version or instance value;
			// e.g. a word of 0x0F2F gives recOpts 15 and recVer 0xF2.
			short recVer = (short)((readShortLE(state.data, state.pos) >> 4) & 0xFFF);
			readAhead(state,  2, recordBounds);

			// readShortLE yields a signed short, so the mask is needed for type values above
			// 32767, such as 61440, to compare correctly.
			int recStart = readShortLE(state.data, state.pos) & 0xFFFF;
			h = readAhead(state,  2, recordBounds);

			// After the 8-byte header, state.pos sits at the record body. Cases that break without
			// skipping recLen bytes leave the cursor inside the body, so any nested records are
			// parsed by the next loop iterations as ordinary records.
			int recLen = readInt32FromStream(state, recordBounds);
			switch (recStart)
			{
			case 0:	// terminator
				// Jumping the cursor to the bound ends the while loop at once.
				state.pos = recordBounds[0];
				break;

			case 61440:
				// Resets the picture counter, so later picture records number their blobs from
				// zero again.
				state.blobCount = 0;
				break;

			case 61441:
			{
				// Setting lastDrawing enables the shape-property handling in the 61450 and 61451
				// branches.
				lastDrawing = 1;
				short lastShape = recVer;
				break;
			}

			case 61442:
			case 61443:
			case 61457:
				break;

			case 61444:
			{
				// Each 61444 record moves to the next slot in state.shapes, so the records that
				// follow it write into that shape's entry.
				sp++;
				lastDrawing = 1;
				int groupOffset = 0;
				break;
			}

			case 61446:
			{
				int offset = 0;
				offset += 4;
				// The first four bytes of the body are skipped; both counts are read relative to
				// state.pos without moving it, and the mask keeps 28 bits, e.g. 0xF0000003 gives
				// 3.
				int maxShapeId = readInt32LE(state.data, state.pos + offset) & 0xFFFFFFF;
				offset += 4;
				shapeTotal = readInt32LE(state.data, state.pos + offset) & 0xFFFFFFF;
				// every shape needs at least one 8 byte record header in the remaining stream
				shapeTotal = Math.min(shapeTotal, Math.max(0, (recordBounds[0] - state.pos) / 8));
				offset += 4;
				offset += 4;
				// Any existing pool is discarded before the new count is stored, so shape data
				// from earlier calls is dropped.
				if (!state.shapes.isEmpty())
				{
					state.shapeCount = 0;
					state.shapes.clear();
				}
				state.shapeCount = shapeTotal;
				if (shapeTotal > 0 && state.shapes.isEmpty())
				{
					state.shapes = new Vector<>();
					// The pool gets shapeTotal plus 512 entries, e.g. 10 declared shapes give
					// indices 0 to 521, leaving room for sp to pass the declared count.
					for (int iii = 0; iii < shapeTotal + 512; ++iii)
					{
						DrawingShape drawingShape = new DrawingShape();
						drawingShape.center = new Point();
						drawingShape.anchor = new Point();
						drawingShape.origin = new Point();
						drawingShape.clipBounds = new Rectangle();
						drawingShape.bounds = new Rectangle();
						// White is the default fill, which later becomes the background of the
						// rendered text image.
						drawingShape.fillColor = Color.white;

						state.shapes.add(drawingShape);
					}
				}
				// The fields above were read by offset, so the whole body is skipped here in one
				// step.
				h = readAhead(state,  recLen, recordBounds);
				break;
			}

			case 61447:
			{
				// The first byte of this record decides the handling of later picture records; the
				// reads below walk a fixed 36-byte layout: 20 skipped bytes, a 4-byte length, 4
				// discarded and 5 skipped bytes with the name length among them, then the name.
				dwFlavor = state.data[state.pos];
				readAhead(state,  1, recordBounds);
				readAhead(state,  1, recordBounds);
				readAhead(state,  16, recordBounds);
				readAhead(state,  2, recordBounds);

				EmbeddedBlob blob = new EmbeddedBlob();
				blob.length = readInt32LE(state.data, state.pos);
				readAhead(state,  4, recordBounds);

				readInt32LE(state.data, state.pos);
				readAhead(state,  4, recordBounds);
				readAhead(state,  4, recordBounds);
				readAhead(state,  1, recordBounds);

				// Read as a signed byte, so a length of 0x90 becomes -112 and the name skip below
				// does not run.
				byte msName_len = state.data[state.pos];
				readAhead(state,  1, recordBounds);
				readAhead(state,  1, recordBounds);
				h = readAhead(state,  1, recordBounds);

				if (0 < msName_len)
				{
					// skip the name
					h = readAhead(state,  msName_len, recordBounds);
				}

				// Only flavor 0 adds a placeholder blob here; its length is forced to 0 when
				// negative or larger than the whole input, e.g. -5 becomes 0, and its data is a
				// zero-filled array.
				if (dwFlavor == 0)
				{
					if (blob.length < 0 || blob.length > state.data.length)
						blob.length = 0;
					blob.data = new byte[blob.length];
					state.blobs.add(blob);
					state.blobCount++;
				}
				break;
			}

			case 61448:
			{
				// The body's two 32-bit values are read past without being kept.
				readInt32LE(state.data, state.pos);
				readAhead(state,  4, recordBounds);
				h = readAhead(state,  4, recordBounds);
				int storeOffset = 0;
				break;
			}

			case 61449:
			{
				// The four values are stored as a rectangle, e.g. left 100 and right 400 give
				// width 300. Recording sp in lastIndex makes this shape the parent for later 61455
				// child anchors.
				int anchorFlag = 1;

				// left
				int left = readInt32LE(state.data, state.pos);
				readAhead(state,  4, recordBounds);
				// top
				int top = readInt32LE(state.data, state.pos);
				readAhead(state,  4, recordBounds);
				// right
				int right = readInt32LE(state.data, state.pos);
				readAhead(state,  4, recordBounds);
				// bottom
				int bottom = readInt32LE(state.data, state.pos);
				h = readAhead(state,  4, recordBounds);

				state.shapes.get(sp).bounds.x = left;
				state.shapes.get(sp).bounds.width = right - left;
				state.shapes.get(sp).bounds.y = top;
				state.shapes.get(sp).bounds.height = bottom - top;
				state.lastIndex = sp;
				break;
			}

			case 61450:
			{
				// The low byte of the first value becomes the current layer; the full value is
				// kept in rowCount and later compared against state.layer before text is drawn.
				int dwId = readInt32LE(state.data, state.pos);
				state.layer = dwId & 0xFF;
				// flags
				int jj = readInt32LE(state.data, state.pos + 4) & 0xFFF;
				// Properties are stored only after a 61441 or 61444 record has been seen and while
				// sp is not negative; the pool is allocated here if the 61446 record did not do
				// so.
				if (1 == lastDrawing && 0 <= sp)
				{
					// init memory
					if (state.shapes.isEmpty())
					{
						for (int iii = 0; iii < shapeTotal + 512; ++iii)
						{
							DrawingShape drawingShape = new DrawingShape();
							drawingShape.center = new Point();
							drawingShape.anchor = new Point();
							drawingShape.origin = new Point();
							drawingShape.clipBounds = new Rectangle();
							drawingShape.bounds = new Rectangle();
							drawingShape.fillColor = Color.white;

							state.shapes.add(drawingShape);
						}
					}
					state.shapes.get(sp).rowCount = dwId; // temporarily use for layer
					// gridY carries the flag bits tested elsewhere: value 1 excludes a shape from
					// extent tracking, 2 and 0x200 enable child anchors, and index points at the
					// parent shape.
					state.shapes.get(sp).gridY = jj;
					state.shapes.get(sp).gridX = recVer;
					state.shapes.get(sp).index = state.lastIndex;
				}
				// The 8-byte body is always consumed, whether or not the properties were stored.
				h = readAhead(state,  8, recordBounds);
				break;
			}

			case 61451:
				// drawing object and text box properties
				if (1 == lastDrawing && 0 <= sp)
				{
					// The property reader runs only after a 61441 or 61444 record has been seen
					// and while sp is not negative, while the skip call below runs in every case.
					readObjectRecords(state, recordBounds, recVer, sp);
				}
				skipObjectProperties(state, recLen, recordBounds, sp);
				break;

			case 61453:
			{
				int[] textIdx = new int[1];
				// readBoundName reads from four bytes past the body start and advances textIdx;
				// the cursor is set from textIdx at the end, so readBoundName, not recLen, decides
				// where the next record begins.
				textIdx[0] = state.pos + 4;

				ShapeGroup groupHolder[] = new ShapeGroup[1];
				h = readBoundName(state, textIdx, szTitle, groupHolder);

				// The group holds the text in title, the run array and count; group.startRow is
				// also used as the end index of the last run.
				state.shapes.get(sp).group = groupHolder[0];

				if (null != state.currentStyle)
				{
					boolean is_textbox = (0 != (state.currentStyle.flags & 0x10));
					boolean is_line = (0 != (state.currentStyle.flags & 0x80));
					boolean is_picture_frame = (0 != (state.currentStyle.flags & 0x08));
					boolean bPutWrapText = true;

					// Text is drawn only for text boxes that are not lines; when the page's hidden
					// value is nonzero, only picture frames keep it.
					if (!is_textbox || is_line || (!is_picture_frame && 0 != state.page.hidden))
						bPutWrapText = false;

					// The shape also needs a nonzero size and a sheet at or after page.sheetNo. It
					// is suppressed when it has gridY value 2 and its parent has gridY value 1
					// with a zero anchor width or height.
					if (state.sheet >= state.page.sheetNo && (0 != state.shapes.get(sp).anchor.x || 0 != state.shapes.get(sp).anchor.y))
					{
						if (0 != (state.shapes.get(sp).gridY & 2)
								&& 0 != (state.shapes.get(state.shapes.get(sp).index).gridY & 1)
								&& (0 == state.shapes.get(state.shapes.get(sp).index).anchor.y || 0 == state.shapes.get(state.shapes.get(sp).index).anchor.x))
							bPutWrapText = false;
					}
					else
						bPutWrapText = false;

					// only render text inside the visible rows
					if (1 == state.page.mode && null != state.shapes.get(sp).group && bPutWrapText
							&& (6 == state.currentStyle.type || 30 == state.currentStyle.type || 2 == state.currentStyle.type || 11 == state.currentStyle.type)
							&& state.layer == (0xFF & state.shapes.get(sp).rowCount) && 0 != state.shapes.get(sp).group.startRow
							&& null != state.shapes.get(sp).group.title
							&& state.shapes.get(sp).center.y >= state.page.originY && state.shapes.get(sp).center.y <= state.page.bottomY)
					{
						// When both anchor sizes are positive the image is twice the anchor width,
						// e.g. anchor 120 by 40 gives 240 by 40; otherwise the page image size is
						// used, with altWidth standing in for a zero imageWidth.
						DataBuffer1_2 imgBuffer = new DataBuffer1_2();
						Image image;
						if (0 < state.shapes.get(sp).anchor.x && 0 < state.shapes.get(sp).anchor.y)
							image = imgBuffer.createImage(state.page.imageType, 2*state.shapes.get(sp).anchor.x, state.shapes.get(sp).anchor.y);
						else
						{
							int imgWidth = state.page.imageWidth;
							if (imgWidth == 0) imgWidth = state.page.altWidth;
							image = imgBuffer.createImage(state.page.imageType, imgWidth, state.page.imageHeight);
						}

						Graphics2D gr2d = (Graphics2D)image.getGraphics();
						gr2d.setColor(state.shapes.get(sp).fillColor);
						// The whole image is filled with the shape's fill color so glyphs are
						// drawn over the shape background.
						gr2d.fillRect(0, 0, image.getWidth(null), image.getHeight(null));

						Point pt = new Point(0, 0);   // physically track cursor position when drawing character by character
						// The layout width used for centering and wrap tests is the anchor width,
						// or the page image width when that is zero.
						int width = state.shapes.get(sp).anchor.x;
						if (0 == width) width = state.page.imageWidth;

						String shapeText = state.shapes.get(sp).group.title;
						// istarti and iendi are declared outside the run loop, so centered layout
						// continues scanning the text where the previous run stopped.
						int iendi = 0; int istarti = 0;
						for (int charIndex = 0; charIndex < state.shapes.get(sp).group.count; charIndex++)
						{
							Color color = state.palette.colors[state.fonts[state.shapes.get(sp).group.runs[charIndex].fontIndex].colorIndex];
							Font font2 = state.fonts[state.shapes.get(sp).group.runs[charIndex].fontIndex].font;
							if (null == font2) font2 = createFont(state, state.fonts[state.shapes.get(sp).group.runs[charIndex].fontIndex], 0);
							gr2d.setFont(font2);
							// With direct output, the font is registered only when it differs from
							// page.lastFont, and the color goes to the document handle instead of
							// the Graphics2D.
							if (state.page.directOutput)
							{
								if (font2 != state.page.lastFont)
									addFont(state, state.fonts[state.shapes.get(sp).group.runs[charIndex].fontIndex]);

								docext.snbd_add_color(state.page.docHandle, color.getRed(), color.getGreen(), color.getBlue());
							}
							else
								gr2d.setColor(color);

							if (4 == (szTitle[0] & 4))
							{
								// A run covers the characters from its charStart up to the next
								// run's charStart, or up to group.startRow for the last run.
								int runPos = state.shapes.get(sp).group.runs[charIndex].charStart;
								int l = state.shapes.get(sp).group.startRow;
								if (charIndex + 1 < state.shapes.get(sp).group.count)
									l = state.shapes.get(sp).group.runs[charIndex+1].charStart;

								// write each finished line centered
								for (; runPos < l; runPos++)
								{
									// At each newline the finished line from istarti to iendi is
									// measured and centered: a width of 200 and a line of 80 give
									// pt.x 60. It is then drawn one glyph at a time, advancing x
									// by each glyph's logical width.
									if ('\n' == shapeText.charAt(iendi))
									{
										GlyphVector glyphs = gr2d.getFont().createGlyphVector(gr2d.getFontRenderContext(), shapeText.substring(istarti, iendi));
										CharMetrics stringBounds = new CharMetrics(glyphs.getLogicalBounds().getWidth(), glyphs.getLogicalBounds().getHeight());
										pt.x = (width/2) - (int)(stringBounds.width/2.0);
										for (int charRun = istarti; charRun < iendi; charRun++)
										{
											GlyphVector charGlyphs = gr2d.getFont().createGlyphVector(gr2d.getFontRenderContext(), shapeText.substring(charRun, charRun+1));
											CharMetrics charRect = new CharMetrics(charGlyphs.getLogicalBounds().getWidth(), charGlyphs.getLogicalBounds().getHeight());
											if ((false == state.page.directOutput))
												gr2d.drawGlyphVector(charGlyphs, pt.x, pt.y + gr2d.getFontMetrics().getAscent());
											else
												docext.snbd_add_text(state.page.docHandle, shapeText.getBytes(), charRun, (float)(72.0*(pt.x+state.shapes.get(sp).center.x)/(state.page.scale)),
													(float)(72.0*(pt.y+state.shapes.get(sp).center.y-state.page.originY+gr2d.getFontMetrics().getAscent())/(state.page.scale)), (float)(72.0*charRect.width/(state.page.scale)), (float)(72.0*charRect.height/(state.page.scale)), 1);

											pt.x += charRect.width;
										}
										// The next line starts at x 0, one "\n" string height
										// lower, with its text beginning just after the newline.
										Rectangle2D rectangle2D = gr2d.getFontMetrics().getStringBounds("\n", gr2d);
										pt.x = 0;
										pt.y += (int) rectangle2D.getHeight();
										istarti = iendi+1;
									}

									// iendi indexes the whole text and advances once per
									// character, in step with runPos.
									iendi++;
								}   // end while multiple lines written

								// last run was processed but does not end in newline
								if (0 != iendi && '\n' != shapeText.charAt(iendi-1) && charIndex == state.shapes.get(sp).group.count - 1 && runPos == l)
								{
									// The trailing line runs from istarti to the run end. Unlike
									// the newline case, a negative start is clamped to 0, so a
									// line wider than the box starts at the left edge.
									GlyphVector glyphs = gr2d.getFont().createGlyphVector(gr2d.getFontRenderContext(), shapeText.substring(istarti, l));
									CharMetrics stringBounds = new CharMetrics(glyphs.getLogicalBounds().getWidth(), glyphs.getLogicalBounds().getHeight());
									pt.x = (width/2) - (int)(stringBounds.width/2.0);
									if (0 > pt.x) pt.x = 0;

									for (int charRun = istarti; charRun < l; charRun++)
									{
										GlyphVector charGlyphs = gr2d.getFont().createGlyphVector(gr2d.getFontRenderContext(), shapeText.substring(charRun, charRun+1));
										CharMetrics charRect = new CharMetrics(charGlyphs.getLogicalBounds().getWidth(), charGlyphs.getLogicalBounds().getHeight());
										if ((false == state.page.directOutput))
											gr2d.drawGlyphVector(charGlyphs, pt.x, pt.y + gr2d.getFontMetrics().getAscent());
										else
											docext.snbd_add_text(state.page.docHandle, shapeText.getBytes(), charRun, (float)(72.0*(pt.x+state.shapes.get(sp).center.x)/(state.page.scale)),
												(float)(72.0*(pt.y+state.shapes.get(sp).center.y-state.page.originY+gr2d.getFontMetrics().getAscent())/(state.page.scale)), (float)(72.0*charRect.width/(state.page.scale)), (float)(72.0*charRect.height/(state.page.scale)), 1);
										pt.x += charRect.width;
									}
								}  // end if last char was not linefeed
							}
							else // wrappable text
							{
								// Word-wrap layout: if the next run begins with a newline, both
								// this run's end and the next run's start move past it, so this
								// run handles that newline.
								short runStart = state.shapes.get(sp).group.runs[charIndex].charStart;
								int l = state.shapes.get(sp).group.startRow;

								if (charIndex + 1 < state.shapes.get(sp).group.count)
								{
									l = state.shapes.get(sp).group.runs[charIndex+1].charStart; // start of next char run
									if ('\n' == shapeText.charAt(l))
									{
										l++; state.shapes.get(sp).group.runs[charIndex+1].charStart++;
									}
								}

								// lineStart marks the first undrawn character, iClrRun the last
								// break point known to fit, and iendi the scan position.
								int lineStart = runStart;
								int iClrRun = lineStart;
								iendi = runStart;

								// The first character's height serves as the line height for blank
								// lines until a glyph in this run has been measured.
								GlyphVector glyphs = gr2d.getFont().createGlyphVector(gr2d.getFontRenderContext(), shapeText.substring(0,1));
								CharMetrics charRect = new CharMetrics(glyphs.getLogicalBounds().getWidth(), glyphs.getLogicalBounds().getHeight());

								for (; iendi < l; iendi++)
								{
									switch (shapeText.charAt(iendi))
									{
										case '\n':
											// clean up where 2 line feeds follow each other
											if ('\n' == shapeText.charAt(lineStart) && lineStart < iendi)
											{
												pt.y += (int) charRect.height;
												lineStart++;
											}
											if (lineStart < iendi)
											{
												for (int charRun = lineStart; charRun < iendi; charRun++)
												{
													GlyphVector charGlyphs = gr2d.getFont().createGlyphVector(gr2d.getFontRenderContext(), shapeText.substring(charRun, charRun+1));
													charRect = new CharMetrics(charGlyphs.getLogicalBounds().getWidth(), charGlyphs.getLogicalBounds().getHeight());
													if ((false == state.page.directOutput))
														gr2d.drawGlyphVector(charGlyphs, pt.x, pt.y + gr2d.getFontMetrics().getAscent());
													else
													{
														docext.snbd_add_text(state.page.docHandle, shapeText.getBytes(), charRun, (float)(72.0*(pt.x+state.shapes.get(sp).center.x)/(state.page.scale)), (float)(72.0*(pt.y+state.shapes.get(sp).center.y-state.page.originY+gr2d.getFontMetrics().getAscent())/(state.page.scale)), (float)(72.0*charRect.width/(state.page.scale)), (float)(72.0*charRect.height/(state.page.scale)), 1);
													}
													pt.x += charRect.width;
												}
											}
											pt.x = 0; pt.y += (int) charRect.height;
											lineStart = iendi+1;
											iClrRun = lineStart;
											break;

										case ' ':
										{
											// Everything from lineStart up to this space is
											// measured as one string to test whether the line
											// still fits the layout width.
											GlyphVector wordGlyphs = gr2d.getFont().createGlyphVector(gr2d.getFontRenderContext(), shapeText.substring(lineStart, iendi)); // word to here
											charRect = new CharMetrics(wordGlyphs.getLogicalBounds().getWidth(), wordGlyphs.getLogicalBounds().getHeight());

											// current word data does not fit inside cell boundary
											if (width < (charRect.width + pt.x))
											{
												int prevX = pt.x;
												int prevY = pt.y;
												int verticalAdvance;
												// With no earlier break on this line, the overlong
												// word is drawn whole by making this space the break
												// point; otherwise the line is drawn up to and
												// including the previous break.
												if (iClrRun == lineStart)
												{
													// just one word on line, write it
													pt.x = 0;
													verticalAdvance = 0;
													int nextY = prevY + (int) charRect.height;
													iClrRun = iendi;
												}
												else
													verticalAdvance = 0;
												int drawX = pt.x;
												int drawY = pt.y;
												for (int charRun = lineStart; charRun < iClrRun+1; charRun++)
												{
													GlyphVector charGlyphs = gr2d.getFont().createGlyphVector(gr2d.getFontRenderContext(), shapeText.substring(charRun, charRun+1));
													charRect = new CharMetrics(charGlyphs.getLogicalBounds().getWidth(), charGlyphs.getLogicalBounds().getHeight());
													if ((false == state.page.directOutput))
														gr2d.drawGlyphVector(charGlyphs, drawX, drawY + gr2d.getFontMetrics().getAscent());
													else
														docext.snbd_add_text(state.page.docHandle, shapeText.getBytes(), charRun, (float)(72.0*(drawX+state.shapes.get(sp).center.x)/(state.page.scale)), (float)(72.0*(drawY+state.shapes.get(sp).center.y-state.page.originY+gr2d.getFontMetrics().getAscent())/(state.page.scale)), (float)(72.0*charRect.width/(state.page.scale)), (float)(72.0*charRect.height/(state.page.scale)), 1);

													drawX += charRect.width;
												}
												// pt.x returns to 0 and y moves down one line; the
												// next line begins at the break index.
												pt.x = verticalAdvance;
												pt.y += (int) charRect.height;
												lineStart = iClrRun;
												break;
											}

											// last character of the text, write the rest
											if (iendi == shapeText.length() - 1)
											{
												for (; '\n' == shapeText.charAt(lineStart) && lineStart < iendi; lineStart++)
												{
													pt.y += (int) charRect.height;
												}
												for (int charRun = lineStart; charRun < iendi+1; charRun++)
												{
													GlyphVector charGlyphs = gr2d.getFont().createGlyphVector(gr2d.getFontRenderContext(), shapeText.substring(charRun, charRun+1));
													charRect = new CharMetrics(charGlyphs.getLogicalBounds().getWidth(), charGlyphs.getLogicalBounds().getHeight());
													if ((false == state.page.directOutput))
														gr2d.drawGlyphVector(charGlyphs, pt.x, pt.y + gr2d.getFontMetrics().getAscent());
													else
														docext.snbd_add_text(state.page.docHandle, shapeText.getBytes(), charRun, (float)(72.0*(pt.x+state.shapes.get(sp).center.x)/(state.page.scale)), (float)(72.0*(pt.y+state.shapes.get(sp).center.y-state.page.originY+gr2d.getFontMetrics().getAscent())/(state.page.scale)), (float)(72.0*charRect.width/(state.page.scale)), (float)(72.0*charRect.height/(state.page.scale)), 1);

													pt.x += charRect.width;
												}
												lineStart = iendi;
												break;
											}

											// OK to write the word
											iClrRun = iendi;
											break;
										}

										default:
											break;
									} // end switch (shapeText) case
								}  // end for each character

								// Characters left after the last space or newline of the run are
								// drawn without a width test, and pt is kept so the next run
								// continues on the same line.
								if (iendi != lineStart && iendi == l) // cleanup from current run
								{
									for (int charRun = lineStart; charRun < iendi; charRun++)
									{
										GlyphVector charGlyphs = gr2d.getFont().createGlyphVector(gr2d.getFontRenderContext(), shapeText.substring(charRun, charRun+1));
										CharMetrics runRect = new CharMetrics(charGlyphs.getLogicalBounds().getWidth(), charGlyphs.getLogicalBounds().getHeight());
										if ((false == state.page.directOutput))
											gr2d.drawGlyphVector(charGlyphs, pt.x, pt.y+gr2d.getFontMetrics().getAscent());
										else
											docext.snbd_add_text(state.page.docHandle, shapeText.getBytes(), charRun, (float)(72.0*(pt.x+state.shapes.get(sp).center.x)/(state.page.scale)), (float)(72.0*(pt.y+state.shapes.get(sp).center.y-state.page.originY+gr2d.getFontMetrics().getAscent())/(state.page.scale)), (float)(72.0*runRect.width/(state.page.scale)), (float)(72.0*runRect.height/(state.page.scale)), 1);

										pt.x += runRect.width;
									}
									int nextStart = iendi+1;
								}
							} // end if/else on text flags
						}  // end for loop on current text object

						// Only the left layout width of the image is copied to the canvas, at the
						// shape's position shifted up by originY, and only when the shape lies
						// within the visible rows.
						if (state.shapes.get(sp).center.y >= state.page.originY && state.shapes.get(sp).center.y <= state.page.bottomY && false == state.page.directOutput)
							state.page.canvas.drawImage(image, state.shapes.get(sp).center.x, state.shapes.get(sp).center.y - state.page.originY, state.shapes.get(sp).center.x + width, state.shapes.get(sp).center.y - state.page.originY + state.shapes.get(sp).anchor.y, 0, 0, width, state.shapes.get(sp).anchor.y, null);
					}
				}
				// The cursor resumes where readBoundName stopped reading.
				state.pos = textIdx[0];
				break;
			}

			case 61455:
				// Child anchors are read only when the shape has both gridY bits 2 and 0x200;
				// otherwise the body is skipped below.
				if (0 != (state.shapes.get(sp).gridY & 2) && 0 != (state.shapes.get(sp).gridY & 0x200))
				{
					// left
					int left = readInt32LE(state.data, state.pos);
					readAhead(state,  4, recordBounds);
					// top
					int top = readInt32LE(state.data, state.pos);
					readAhead(state,  4, recordBounds);
					// right
					int right = readInt32LE(state.data, state.pos);
					readAhead(state,  4, recordBounds);
					// bottom
					int bottom = readInt32LE(state.data, state.pos);
					h = readAhead(state,  4, recordBounds);

					if (0 != (state.shapes.get(sp).gridY & 0x202))
					{
						// position relative to the parent shape
						float relLeft = (float) (left - state.shapes.get(state.lastIndex).bounds.x) / state.shapes.get(state.lastIndex).bounds.width;
						float relRight = (float) (right - state.shapes.get(state.lastIndex).bounds.x) / state.shapes.get(state.lastIndex).bounds.width;
						float relTop = (float) (top - state.shapes.get(state.lastIndex).bounds.y) / state.shapes.get(state.lastIndex).bounds.height;
						float relBottom = (float) (bottom - state.shapes.get(state.lastIndex).bounds.y) / state.shapes.get(state.lastIndex).bounds.height;
						state.shapes.get(sp).center.x = (int) (relLeft * state.shapes.get(state.lastIndex).anchor.x + state.page.origin.x);
						state.shapes.get(sp).center.y = (int) (relTop * state.shapes.get(state.lastIndex).anchor.y + state.page.origin.y);
						state.shapes.get(sp).anchor.x = (int) ((relRight - relLeft) * state.shapes.get(state.lastIndex).anchor.x);
						state.shapes.get(sp).anchor.y = (int) ((relBottom - relTop) * state.shapes.get(state.lastIndex).anchor.y);
					}
					else
					{
						state.shapes.get(sp).center.x = (int) (left * state.page.scale / 91.44);
						state.shapes.get(sp).center.y = (int) (top * state.page.scale / 100.0);
						state.shapes.get(sp).anchor.x = (int) ((right - left) * state.page.scale / 91.44);
						state.shapes.get(sp).anchor.y = (int) ((bottom - top) * state.page.scale / 100.0);
					}
					// The child keeps a link to its parent, which the text branch later checks for
					// gridY value 1.
					state.shapes.get(sp).index = state.lastIndex;

					// Shapes without gridY value 1 grow the page width to their right edge plus
					// padding.right; in mode 0 the height grows only while the anchor shape's
					// bottom stays below 1.5 times the current extent, e.g. under 600 for an
					// extent of 400.
					if (state.page.trackBounds && 0 == (state.shapes.get(sp).gridY & 1))
					{
						if (state.page.extent.x < state.shapes.get(sp).center.x + state.shapes.get(sp).anchor.x)
							state.page.extent.x = state.shapes.get(sp).center.x + state.shapes.get(sp).anchor.x + state.page.padding.right;

						if (0 == state.page.mode && state.page.extent.y < state.shapes.get(sp).center.y + state.shapes.get(sp).anchor.y
								&& state.shapes.get(anchorShape).center.y + state.shapes.get(anchorShape).anchor.y < 1.5 * state.page.extent.y)
							state.page.extent.y = state.shapes.get(sp).center.y + state.shapes.get(sp).anchor.y;
					}
					// maxY tracks the lowest bottom edge of every anchored shape, whatever its
					// flags.
					if (state.page.maxY < state.shapes.get(sp).center.y + state.shapes.get(sp).anchor.y)
						state.page.maxY = state.shapes.get(sp).center.y + state.shapes.get(sp).anchor.y;
					break;
				}
				h = readAhead(state,  recLen,  recordBounds);
				break;

			case 61456:
				// A negative or zero sp falls back to entry 0.
				anchorShape = sp > 0 ? sp : 0;
				// size 8 is background picture, size 18 is cell anchor
				if (8 == recLen)
				{
					state.shapes.get(anchorShape).origin.x = readInt32LE(state.data, state.pos);
					readAhead(state,  4,  recordBounds);
					state.shapes.get(anchorShape).origin.y = readInt32LE(state.data, state.pos);
					h = readAhead(state,  4,  recordBounds);
					break;
				}
				if (18 == recLen)
				{
					// The 18-byte body is a 2-byte field that is skipped, then four pairs of a
					// 2-byte cell index and a 2-byte offset within that cell, for left, top, right
					// and bottom.
					readAhead(state,  2,  recordBounds);
					int borderLeft = readUnsignedShortLE(state.data, state.pos);
					readAhead(state,  2,  recordBounds);
					short dwBorderLeft = (short)(readShortLE(state.data, state.pos) & 0xFFF);
					readAhead(state,  2,  recordBounds);
					int borderTop = readUnsignedShortLE(state.data, state.pos);
					readAhead(state,  2,  recordBounds);
					short dwBorderTop = readShortLE(state.data, state.pos);
					readAhead(state,  2,  recordBounds);
					int borderRight = readUnsignedShortLE(state.data, state.pos);
					readAhead(state,  2,  recordBounds);
					short dwBorderRight = readShortLE(state.data, state.pos);
					readAhead(state,  2,  recordBounds);
					int borderBottom = readUnsignedShortLE(state.data, state.pos);
					readAhead(state,  2,  recordBounds);
					short dwBorderBottom = readShortLE(state.data, state.pos);
					readAhead(state,  2,  recordBounds);

					// Each edge is the sum of sizes before its cell, plus a fraction of that
					// cell's size, plus padding. Horizontal offsets are in 1/1024ths and vertical
					// ones in 1/256ths, e.g. 300 before the cell, a cell of 80 and offset 512 give
					// 340 plus padding.left.
					int rangeLeft = sumRowHeights(state, 0, borderLeft) + (int) (sumRowHeights(state, borderLeft, borderLeft + 1) * (dwBorderLeft / 1024.0)) + state.page.padding.left;
					int rangeRight = sumRowHeights(state, 0, borderRight) + (int) (sumRowHeights(state, borderRight, borderRight + 1) * (dwBorderRight / 1024.0)) + state.page.padding.left;
					int rangeTop = totalWrappedWidth(state, 0, borderTop) + state.page.padding.top + (int) (totalWrappedWidth(state, borderTop, borderTop + 1) * (dwBorderTop / 256.0));
					int rangeBottom = totalWrappedWidth(state, 0, borderBottom) + state.page.padding.top + (int) (totalWrappedWidth(state, borderBottom, borderBottom + 1) * (dwBorderBottom / 256.0));

					// On the selected sheet, the page's last row grows to the lowest row any
					// anchor reaches.
					if (state.sheet == state.page.sheetNo && borderBottom > state.page.lastRow) state.page.lastRow = borderBottom;

					// page width has max of 256
					if (borderLeft <= 256 && borderRight <= 256)
					{
						if (0 < borderLeft)
						{
							// The shape gets gridY value 1 if the format flag bit is set on the
							// left column (the one before it when left is above 0) or on the right
							// column.
							if (1 == (state.xfs[borderLeft-1].flags & 1) || 1 == (state.xfs[borderRight].flags & 1))
								state.shapes.get(anchorShape).gridY |= 1;
						}
						else if (1 == (state.xfs[borderLeft].flags & 1) || 1 == (state.xfs[borderRight].flags & 1))
							state.shapes.get(anchorShape).gridY |= 1;

						state.shapes.get(anchorShape).center.x = rangeLeft;
						state.shapes.get(anchorShape).center.y = rangeTop;
						state.shapes.get(anchorShape).anchor.x = rangeRight - rangeLeft;
						state.shapes.get(anchorShape).anchor.y = rangeBottom - rangeTop;

						// retain background positional (origin) information
						if (0 == (state.shapes.get(anchorShape).gridY & 2) && 0 != (state.shapes.get(anchorShape).gridY & 1))
						{
							// A shape marked with value 1 but not value 2 sets page.origin, which
							// the 61455 branch adds to child positions.
							state.page.origin.x = state.shapes.get(anchorShape).center.x;
							state.page.origin.y = state.shapes.get(anchorShape).center.y;
						}

						if (true == state.page.trackBounds && 0 == (state.shapes.get(anchorShape).gridY & 1))
						{
							if (state.page.extent.x < state.shapes.get(anchorShape).center.x + state.shapes.get(anchorShape).anchor.x)
								state.page.extent.x = state.shapes.get(anchorShape).center.x + state.shapes.get(anchorShape).anchor.x + state.page.padding.right;

							// don't allow a large border
							if (0 == state.page.mode && state.page.extent.y < state.shapes.get(anchorShape).center.y + state.shapes.get(anchorShape).anchor.y
									&& state.shapes.get(anchorShape).center.y + state.shapes.get(anchorShape).anchor.y < 1.5 * state.page.extent.y)
								state.page.extent.y = state.shapes.get(anchorShape).center.y + state.shapes.get(anchorShape).anchor.y;
						}
						if (state.page.maxY < state.shapes.get(anchorShape).center.y + state.shapes.get(anchorShape).anchor.y)
							state.page.maxY = state.shapes.get(anchorShape).center.y + state.shapes.get(anchorShape).anchor.y;
					}
					break;
				}
				// Anchor records of any other length are skipped whole.
				h = readAhead(state,  recLen,  recordBounds);
				break;

			default:
				// blips
				if (61464 <= recStart && 61719 >= recStart)
				{
					// Flavors 2, 3 and 4 take the inflate path further down, flavors 5, 6, 7, 17
					// and 18 are copied as stored, and any other flavor is skipped.
					if (dwFlavor != 2 && dwFlavor != 3 && dwFlavor != 4)
					{
						if (dwFlavor != 5 && dwFlavor != 6 && dwFlavor != 7 && dwFlavor != 17 && dwFlavor != 18)
						{
							h = readAhead(state,  recLen,  recordBounds);
							break;
						}

						// stored as is, no conversion
						int headerLen = 17;
						if (5 == dwFlavor && (1131 == recVer || 1763 == recVer))
							headerLen += 16;
						else if (6 == dwFlavor && 1761 == recVer)
							headerLen += 16;
						else if (7 == dwFlavor && 1961 == recVer)
							headerLen += 16;
						else if (17 == dwFlavor && 1765 == recVer)
							headerLen += 16;
						else if (18 == dwFlavor && (1131 == recVer || 1763 == recVer))
							headerLen += 16;

						h = readAhead(state,  headerLen,  recordBounds);

						// A length shorter than the header, or a body longer than the bytes left
						// before the bound, ends the walk, e.g. recLen 10 against a 17-byte
						// header.
						if (recLen < headerLen || recLen - headerLen > recordBounds[0] - state.pos)
						{
							state.pos = recordBounds[0];
							break;
						}

						anchorShape = sp > 0 ? sp : 0;
						// The shape remembers the index its blob will take in this group, i.e. the
						// counter before it is incremented.
						state.shapes.get(anchorShape).columnCount = state.blobCount;
						EmbeddedBlob blob2 = new EmbeddedBlob();
						blob2.length = recLen-headerLen;
						blob2.data = new byte[blob2.length];

						// The bytes are copied one at a time, and each readAhead call moves the
						// cursor forward by one.
						for (int i = 0; i < blob2.length; ++i)
						{
							blob2.data[i] = state.data[state.pos];
							h = readAhead(state,  1,  recordBounds);
						}
						state.blobCount++;

						state.blobs.add(blob2);
						break;
					}

					// compressed metafile and bitmap blips
					int headerLen = 50;

					readAhead(state,  16,  recordBounds);

					if (2 == dwFlavor & 981 == recVer)
					{
						headerLen += 16;
						readAhead(state,  16,  recordBounds);
					}
					else if (3 == dwFlavor & 535 == recVer)
					{
						headerLen += 16;
						readAhead(state,  16,  recordBounds);
					}
					else if (4 == dwFlavor & 1347 == recVer)
					{
						headerLen += 16;
						readAhead(state,  16,  recordBounds);
					}

					dgc.size = readInt32LE(state.data, state.pos);
					readAhead(state,  4,  recordBounds);

					dgc.bounds.x = readInt32LE(state.data, state.pos);
					readAhead(state,  4,  recordBounds);
					dgc.bounds.y = readInt32LE(state.data, state.pos);
					readAhead(state,  4,  recordBounds);

					dgc.bounds.width = readInt32LE(state.data, state.pos);
					readAhead(state,  4,  recordBounds);
					dgc.bounds.height =  readInt32LE(state.data, state.pos);
					readAhead(state,  4,  recordBounds);

					dgc.offset.x = readInt32LE(state.data, state.pos);
					readAhead(state,  4,  recordBounds);
					dgc.offset.y =  readInt32LE(state.data, state.pos);
					readAhead(state,  4,  recordBounds);

					dgc.length = readInt32LE(state.data, state.pos); // uncompressed size
					readAhead(state,  4,  recordBounds);

					dgc.type = (byte)(state.data[state.pos] & 0xFF);
					readAhead(state,  1,  recordBounds);
					dgc.flags = (byte)(state.data[state.pos] & 0xFF);
					readAhead(state,  1,  recordBounds);

					// deflate stream
					if (recLen < headerLen || recLen - headerLen > recordBounds[0] - state.pos)
					{
						state.pos = recordBounds[0];
						break;
					}
					byte[] blobData1 = new byte[recLen-headerLen];
					int dataLen = recLen-headerLen;

					for (int i = 0; i < dataLen; ++i)
					{
						blobData1[i] = state.data[state.pos];
						readAhead(state,  1,  recordBounds);
					}
					pIdx[0] = dgc.length;
					// pIdx carries the expected uncompressed length in; its value after the call
					// sizes the output and the copy.
					byte[] blobData2 = pdfflate.pdf_decomp_flate_stream(blobData1, pIdx);

					EmbeddedBlob blob2 = new EmbeddedBlob();
					// The output is a 22-byte prefix followed by the inflated bytes. The first
					// four bytes are a signature that depends on the flavor, followed by two zero
					// bytes.
					blob2.data = new byte[pIdx[0] + 22];

					if (2 == dwFlavor)
					{
						blob2.data[0] = 0x20;
						blob2.data[1] = 0x45;
						blob2.data[2] = 0x4D;
						blob2.data[3] = 0x46;
					}
					else
					{
						blob2.data[0] = (byte) 0xD7;
						blob2.data[1] = (byte) 0xCD;
						blob2.data[2] = (byte) 0xC6;
						blob2.data[3] = (byte) 0x9A;
					}

					blob2.data[4] = (byte) 0;
					blob2.data[5] = (byte) 0;

					// positional
					blob2.data[6] = (byte) (dgc.bounds.x & 0xFF);
					blob2.data[7] = (byte) ((dgc.bounds.x >> 8) & 0xFF);
					blob2.data[8] = (byte) (dgc.bounds.y & 0xFF);
					blob2.data[9] = (byte) ((dgc.bounds.y >> 8) & 0xFF);
					blob2.data[10] = (byte) (dgc.bounds.width & 0xFF);
					blob2.data[11] = (byte) ((dgc.bounds.width >> 8) & 0xFF);
					blob2.data[12] = (byte) (dgc.bounds.height & 0xFF);
					blob2.data[13] = (byte) ((dgc.bounds.height >> 8) & 0xFF);
					blob2.data[14] = (byte) (dgc.offset.x & 0xFF);
					blob2.data[15] = (byte) ((dgc.offset.x >> 8) & 0xFF);

					for (int i = 16; i < 22; i++)
						blob2.data[i] = (byte) 0;

					System.arraycopy(blobData2, 0, blob2.data, 22, pIdx[0]);
					blob2.length = 22 + pIdx[0];
					state.blobs.add(blob2);
					state.blobCount++;
					break;
				}

				// recLen may be negative or too large
				if (state.pos + Math.abs(recLen) < recordBounds[0])
					h = readAhead(state,  recLen,  recordBounds);
				else state.pos = recordBounds[0];
				break;
			} // end switch of stream record type
		} // end while in stream

		// sp is saved so the next call resumes at this nesting slot, after the low-byte masking at
		// its start.
		state.savedLevel = sp;

		// Returns h, the value of the last readAhead or readBoundName call that was assigned to
		// it.
		return(h);
	}
}
