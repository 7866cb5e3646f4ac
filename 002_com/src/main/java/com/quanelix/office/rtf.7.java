package com.quanelix.office;

import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.Rgbquad;
import Snow.Snowbnd;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.docext;

public final class rtf extends FormatFilter implements DocumentInputInterface
{
	private static int parseFontTable(RtfContext ctx)
	{
		int result = 0;

		int fontTableEnd = findGroupEnd(ctx);

		// Walk the font table, reading the font information
		//
		while (fontTableEnd > ctx.pos)
		{
			int[] theInt = new int[1];
			int hasOpenBrace = 0;
			boolean done = false;

			// Create an entry for the new font
			//
			RunNode font = new RunNode();
			if (null == font)
			{
				return -1;
			}

			// Some files do not contain first bracket
			//
			skipWhileChars(ctx, " {\n\r", theInt);

			if (1 <= theInt[0])
				hasOpenBrace = 1;
			else
				hasOpenBrace = 0;

			done = false;
			while (false == done)
			{
				// Read the font table fields
				//
				skipWhileChars(ctx, " ", null);
				if ('\\' != ctx.data[ctx.pos])
				{
					char[] tmp = new char[256];
					int i = 0;

					if ('{' == ctx.data[ctx.pos])
					{
						// Some fonts are specified with a {\*\fname arial}
						// Find the group end and read to that location
						skipUntilChars(ctx, "}");
						ctx.pos++;
					}

					while (';' != ctx.data[ctx.pos])
					{
						if ('{' == ctx.data[ctx.pos])
						{
							ctx.pos++;

							// Skip over the font {\* \falt Arial}
							//
							skipGroup(ctx);
							ctx.pos++;
						}
						else
						{
							if (i < tmp.length - 1)
								tmp[i++] = (char) ctx.data[ctx.pos];
							ctx.pos++;
						}
					}

					// Read the font name
					tmp[i] = 0;
					skipWhileChars(ctx, " ;\n\r", null);
					skipUntilChars(ctx, "}");
					if (1 == hasOpenBrace)
						if ('}' == ctx.data[ctx.pos])
							ctx.pos++;

					int fontNameLength = tmp.length;
					font.name = new char[fontNameLength + 1];
					for (i = 0; i < fontNameLength + 1; i++)
						font.name[i] = 0;

					copyCharsLimit(font.name, tmp, fontNameLength);
					font.name[fontNameLength] = 0;

					done = true;
				}
				else
				{
					char[] type = null;
					boolean[] gotVal = null;
					int[] value = null;
					int j = 0;

					type = new char[256];
					gotVal = new boolean[1];
					value = new int[1];

					readControlWord(ctx, type, value, gotVal);
					if (0 == matchesString(type, "froman"))
					{
						font.family = 1;
					}
					else if (0 == matchesString(type, "fnil"))
					{
						font.family = 0;
					}
					else if (0 == matchesString(type, "fswiss"))
					{
						font.family = 2;
					}
					else if (0 == matchesString(type, "fmodern"))
					{
						font.family = 3;
					}
					else if (0 == matchesString(type, "fscript"))
					{
						font.family = 4;
					}
					else if (0 == matchesString(type, "fdecor"))
					{
						font.family = 5;
					}
					else if (0 == matchesString(type, "ftech"))
					{
						font.family = 6;
					}
					else if (0 == matchesString(type, "fbidi"))
					{
						font.family = 7;
					}
					else if (0 == matchesString(type, "fcharset"))
					{
						if ((true == gotVal[0])
							&& (0 <= value[0])
							&& (256 > value[0]))
							font.charset = value[0];
						else
							font.charset = 1;
					}
					else if (0 == matchesString(type, "fprq"))
					{
						if ((true == gotVal[0])
							&& (0 <= value[0])
							&& (3 > value[0]))
							font.pitch = value[0];
						else
							font.pitch = 0;
					}
					else if (0 == matchesString(type, "f"))
					{
						if (true == gotVal[0])
							font.number = value[0];
						else
							font.number = 0;
					}
					else if (0 == matchesString(type, "'"))
					{
						byte[] alternateFontTable = null;

						ctx.pos++;
						j = 0;

						// The name is given as hex digit pairs
						while (';' != ctx.data[ctx.pos])
						{
							switch (ctx.data[ctx.pos])
							{
								case '\'':
									ctx.pos++;
									break;

								case '\\':
									ctx.pos++;
									break;

								case '{':
									ctx.pos++;
									skipGroup(ctx);
									// Read to the end of this group
									ctx.pos++;
									break;

								default:
									alternateFontTable = new byte[2];
									alternateFontTable[0] = ctx.data[ctx.pos];
									alternateFontTable[1] = ctx.data[ctx.pos + 1];
									if (j < type.length - 1)
										type[j++] = parseHexChar(alternateFontTable);
									ctx.pos += 2;
									break;

							} // end switch

						} // end while

						type[j] = 0;

						skipWhileChars(ctx, " ;\n\r", null);
						if (1 == hasOpenBrace)
							if ('}' == ctx.data[ctx.pos])
								ctx.pos++;

						// A font name of Arial Unicode MS is used to read all unicode characters
						copyChars(type, "Arial Unicode MS".toCharArray());
						font.name = new char[type.length + 1];
						copyCharsLimit(font.name, type, type.length);
						font.name[type.length] = 0;

						done = true;
					}
				}

			} // End of while(!done)

			// Start new font table block
			skipWhileChars(ctx, ";\n\r", null);

			// Link the font into the font list
			//
			if (null == ctx.fonts)
			{
				ctx.fonts = font;
			}
			else
			{
				RunNode tempFont = ctx.fonts;
				while (null != tempFont.next)
				{
					tempFont = tempFont.next;
				}
				tempFont.next = font;
			}
		}

		// Move to the end of the font table
		//
		ctx.pos = fontTableEnd;

		// Select the font to use for rendering
		//
		selectFallbackFont(ctx);

		return (result);
	}

	private static int parseStylesheet(RtfContext ctx)
	{
		int result = 0;
		int stylesheetEnd = 0;
		char[] readBuf = null;

		stylesheetEnd = findGroupEnd(ctx);

		// Walk the stylesheet, reading the style information
		//
		readBuf = new char[2048];
		if (null == readBuf)
		{
			// Out of memory
			return -1;
		}

		while (stylesheetEnd > ctx.pos)
		{
			DataBlock orgStyleDesc = null;
			DataBlock styleDesc = null;
			String tempString = null;
			int groupEnd = 0;
			int saveGroupStart = ctx.pos;

			// Move to the start of a group
			skipUntilChars(ctx, "{");
			ctx.pos++;

			// Determine the end of this group
			groupEnd = findGroupEnd(ctx);
			if (stylesheetEnd <= groupEnd)
			{
				ctx.pos = stylesheetEnd;
				continue;
			}

			// Reset the iterator to the start of the group
			ctx.pos = saveGroupStart;

			// Create a paragraph to use for the style
			styleDesc = new DataBlock();
			if (null == styleDesc)
			{
				// Out of memory
				return -1;
			}
			styleDesc.type = 1; // paragraph style
			styleDesc.number = 0;
			styleDesc.additive = false;
			styleDesc.basedOn = 0xfff;
			styleDesc.nextStyle = 0;
			styleDesc.properties = null;
			styleDesc.next = null;

			// Load the style information
			tempString = new String();
			while (groupEnd > ctx.pos)
			{
				int[] theInt = null;
				boolean[] gotParam = null;

				theInt = new int[1];
				gotParam = new boolean[1];

				// Read the style characteristics
				skipUntilChars(ctx, "\\");
				if (ctx.pos > stylesheetEnd)
				{
					ctx.pos = stylesheetEnd;
					continue;
				}
				if (ctx.pos > groupEnd)
				{
					ctx.pos = groupEnd;
					continue;
				}

				// Read the command letters of the command
				readControlWord(ctx, readBuf, theInt, gotParam);
				if ((0 == readBuf.length)
					|| (0 == compareChars("*", readBuf)))
				{
					ctx.pos++;
				}
				else if (0 == compareChars(";", readBuf))
				{
					ctx.pos++;
				}
				else if (0 == compareChars("styrsid", readBuf))
				{
					// Skip style identification
				}
				else if (0 == compareChars("sautoupd", readBuf))
				{
					// Skip AutoUpdate Flag
				}
				else if (0 == compareChars("ssemihidden", readBuf))
				{
					// Skip Hidden Flag
				}
				else if (0 == compareChars("fn", readBuf))
				{
					// Skipped
				}
				else if (0 == compareChars("shidden", readBuf))
				{
					// Skip Hidden Flag
				}
				else if (0 == compareChars("slocked", readBuf))
				{
					// Skip Protection Flag
				}
				else if (0 == compareChars("spersonal", readBuf))
				{
					// Skip personal style Flag
				}
				else if (0 == compareChars("scompose", readBuf))
				{
					// Skip used in a compose style Flag
				}
				else if (0 == compareChars("sreply", readBuf))
				{
					// Skip used in a reply style Flag
				}
				else if (0 == compareChars("keycode", readBuf))
				{
					int nextGroupStart = findGroupEnd(ctx);

					if (nextGroupStart < stylesheetEnd)
						ctx.pos = nextGroupStart + 1;
					else
						ctx.pos = stylesheetEnd;
				}
				else if (0 == compareChars("slink", readBuf))
				{
					// Skip linked style
				}
				else if (0 == compareChars("cs", readBuf))
				{
					// Character style
					//
					if (true == gotParam[0])
					{
						styleDesc.type = 2;
						styleDesc.number = theInt[0];
					}
				}
				else if (0 == compareChars("ds", readBuf))
				{
					// Section style
					//
					if (true == gotParam[0])
					{
						styleDesc.type = 0;
						styleDesc.number = theInt[0];
					}
				}
				else if (0 == compareChars("ts", readBuf))
				{
					// Table style
					//
					if (true == gotParam[0])
					{
						styleDesc.type = 3;
						styleDesc.number = theInt[0];
					}
				}
				else if (0 == compareChars("additive", readBuf))
				{
					// Additive to the other style
					styleDesc.additive = true;
				}
				else if (0 == compareChars("sbasedon", readBuf))
				{
					// Based on the other style
					if (true == gotParam[0])
						styleDesc.basedOn = theInt[0];
				}
				else if (0 == compareChars("snext", readBuf))
				{
					// Save the next style number
					if (true == gotParam[0])
						styleDesc.nextStyle = theInt[0];
				}
				else if (0 == compareChars("slmult", readBuf))
				{
					// Save the sl value type
					if ((true == gotParam[0])
						&& ((1 == theInt[0]) || (0 == theInt[0])))
						ctx.format.paragraph.lineSpacingMultiple = theInt[0];
				}
				else if (0 == compareChars("sl", readBuf))
				{
					// Save the line spacing, converting twips to pixels
					if ((true == gotParam[0])
						&& (0 != theInt[0])
						&& (0 < theInt[0]))
					{
						ctx.format.paragraph.lineSpacing = (int) ((float) theInt[0]
							* ctx.render.dpi / 1440.0 + 0.5);
					}
					else if ((true == gotParam[0])
						&& (0 != theInt[0])
						&& (0 > theInt[0]))
					{
						// The number is negative
						ctx.format.paragraph.lineSpacing = (int) ((float) (-1 * theInt[0])
							* ctx.render.dpi / 1440.0 + 0.5);
					}
					else if (((false == gotParam[0]))
						|| (true == gotParam[0])
						&& (0 == theInt[0]))
					{
						ctx.format.paragraph.lineSpacing = (int) (1.0 * ctx.render.dpi
							/ 1440.0 + 0.5);
					}
				}
				else if (0 == compareChars("s", readBuf))
				{
					// Paragraph style
					if (true == gotParam[0])
					{
						styleDesc.type = 1;
						styleDesc.number = theInt[0];
					}
				}
				else if (null != readBuf)
				{
					tempString = tempString.concat("\\").concat(new String(readBuf).trim());
					if (gotParam[0])
						tempString = tempString.concat(Integer.toString(theInt[0]));
				}

				// Move to the start of the next command
				skipWhileChars(ctx, " ;\n\r", null);
				if (ctx.pos > groupEnd)
					ctx.pos = groupEnd;
			} // End of while(groupEnd > ctx.pos)

			styleDesc.properties = tempString.getBytes();

			// Link the style into the style list
			if (null == ctx.styles)
			{
				ctx.styles = styleDesc;
			}
			else
			{
				orgStyleDesc = ctx.styles;
				while (null != orgStyleDesc.next)
				{
					orgStyleDesc = orgStyleDesc.next;
				}
				orgStyleDesc.next = styleDesc;
			}

			// Move to the next style
			if (('}' != ctx.data[ctx.pos])
				&& (ctx.pos < ctx.data.length))
				ctx.pos++;
			skipWhileChars(ctx, " \n\r", null);
		}

		// Leave the file at the end of the stylesheet
		//
		ctx.pos = stylesheetEnd;

		return (result);
	}

	private static boolean isGrayscalePalette(Rgbquad[] pRgb)
	{
		int i;
		byte j;
		if (null == pRgb)
			return false;
		j = 0;
		for (i = 0; i < pRgb.length; i++)
		{
			if ((pRgb[i].rgbBlue != j)
				|| (pRgb[i].rgbGreen != j)
				|| (pRgb[i].rgbRed != j))
				return false;
			j++;
		}
		return true;
	}

	private static void placeImage(
		RtfContext ctx,
		Snowbnd snowbnd,
		int scaleColorsTo,
		int orgUseWidth,
		int orgUseHeight,
		int scaleColorsFrom)
	{
		double xdpi = 0;
		double ydpi = 0;
		int width = 0;
		int height = 0;
		int bpp = 0;
		byte[] savedBitmap = null;

		int startXPos = ctx.render.pen.x;
		// Make sure we have valid margins before rendering the image
		if (false == ctx.render.marginsSet)
		{
			setBitmapHeader(ctx);
			setLineXBounds(ctx);
		}

		if (0 != ctx.render.indent.x)
			alignSegment(ctx);

		int useWidth = orgUseWidth;
		int useHeight = orgUseHeight;
		int placeBitsPerPixel = scaleColorsFrom;

		if (0 <= scaleColorsTo)
		{
			width = snowbnd.getWidth();
			height = snowbnd.getHeight();
			bpp = snowbnd.getBitsPerPixel();

			if (0 >= placeBitsPerPixel)
			{
				placeBitsPerPixel = bpp;
			}

			if (0 >= useWidth)
			{
				// Check for page layout override
				if ((false == ctx.format.paragraph.absolutePicture)
					&& (false == ctx.format.paragraph.inFrame))
				{
					xdpi = snowbnd.getXdpi();
					if ((10.0 >= xdpi)
						|| (9000.0 < xdpi))
						xdpi = 72.0;
					useWidth = (int) (width * ctx.resolution / xdpi);
				}
				else
				{
					useWidth = width;
				}
			}
			if (0 >= useHeight)
			{
				// Check for page layout override
				if ((false == ctx.format.paragraph.absolutePicture)
					&& (false == ctx.format.paragraph.inFrame))
				{
					ydpi = snowbnd.getYdpi();
					if ((10.0 >= ydpi)
						|| (9000.0 < ydpi))
						ydpi = 72.0;
					useHeight = (int) (height * ctx.resolution / ydpi);
				}
				else
				{
					useHeight = height;
				}
			}
			// Handle the case where neither is set
			if (0 == useWidth)
			{
				useWidth = width;
			}
			if (0 == useHeight)
			{
				useHeight = height;
			}

			int maximumWidth = 0;
			if (1 == ctx.render.direction)
			{
				maximumWidth = ctx.render.margins.right - ctx.render.margins.left - ctx.render.pen.x - ctx.render.indent.x + useWidth; // Keep left for RTL
				startXPos -= useWidth;
			}
			else if (1 == ctx.format.paragraph.alignment)
			{
				maximumWidth = ctx.render.margins.right - ctx.render.margins.left - ctx.render.pen.x - ctx.render.indent.x + useWidth;
				startXPos = maximumWidth - useWidth - useWidth;
			}
			else
			{
				maximumWidth = ctx.render.margins.right - ctx.render.margins.left - ctx.render.pen.x - ctx.render.indent.x;
			}

			ctx.render.hasContent = true; // Mark as not empty

			if ((bpp != 1)
				&& (bpp != 24)
				&& (true == ctx.render.rendering)
				&& (2 == ctx.render.outputMode))
			{
				snowbnd.IMG_window_level(0, 0, 1);
				if (ctx.render.documentOutput)
				{
					snowbnd.IMG_promote_24();
					bpp = 24;
				}
			}

			// Turn grayscale images into monochrome
			if ((true == ctx.render.rendering)
				&& (2 == ctx.render.outputMode)
				&& (1 != placeBitsPerPixel)
				&& (snowbnd.getBitsPerPixel() == 8)
				&& isGrayscalePalette(snowbnd.dis_dib.pRgb))
			{
				snowbnd.IMGLOW_set_brightness(-40);
				snowbnd.IMG_thresh_mono();
				snowbnd.alias = 0;
			}

			int linePad = 0;
			int copyCount = 0;
			int line = 0;
			// Copy the raster lines of the image to the saved bitmap
			//
			linePad = SnbdUtil.size_for_long(width, bpp);
			copyCount = ((width * bpp) + 7) / 8;
			if ((true == ctx.render.rendering)
				&& (2 == ctx.render.outputMode)
				&& (ctx.render.documentOutput))
			{
				byte[] line_img = null;
				int offset = 0;

				line_img = new byte[linePad];

				savedBitmap = new byte[linePad * height];
				offset = 0;
				SnbdUtil.Fmemset(savedBitmap, 255, savedBitmap.length);

				for (line = 0; line < height; line++)
				{
					snowbnd.IMGLOW_get_raster(line, line_img);

					System.arraycopy(line_img, 0, savedBitmap, offset, linePad);

					offset += copyCount;
				}
			}

			// Start a new line when the image does not fit on the current one
			//
			if (((useWidth > maximumWidth)
				|| (useHeight > ctx.render.lineSize.y))
				&& (0 < ctx.render.pen.x))
			{
				flushLine(ctx);
				breakLine(ctx);
				setLineXBounds(ctx);
				computeLineHeight(ctx);
				renderAligned(ctx, Math.max(useWidth, ctx.render.lineSize.x),
					Math.max(useHeight, ctx.render.lineSize.y));

				if (2 == ctx.render.outputMode)
					setCanvasLimits(ctx.render.canvas, 99999L, 99999L);
			}

			if (useWidth > ctx.render.lineSize.x)
			{
				renderAligned(ctx, Math.min(useWidth, maximumWidth), ctx.render.lineSize.y);
			}
			if (useHeight > ctx.render.lineSize.y)
			{
				renderAligned(ctx, ctx.render.lineSize.x, useHeight); // Height on page
			}

			// Now render the bitmap at the newly aligned point
			if ((true == ctx.render.rendering)
				&& (2 == ctx.render.outputMode))
			{
				if (false == ctx.render.documentOutput)
				{
					if (useWidth > ctx.render.lineSize.x)
					{
						snowbnd.IMG_display_bitmap(ctx.render.canvas, startXPos, 0,
							Math.min(useWidth, maximumWidth),
							useHeight);
					}
					else
					{
						snowbnd.IMG_display_bitmap(ctx.render.canvas, startXPos, 0,
							useWidth,
							useHeight);
					}
				}
				else
				{
					int offX = 0;
					int offY = 0;

					offY = ctx.render.margins.top + ctx.render.origin.y;
					// Apply any page layout offsets
					if (true == ctx.format.paragraph.absolutePicture)
					{
						offX = ctx.render.origin.x
							+ ctx.format.picture.position.left; // Picture position offset parameter
					}
					else
					{
						if (true == ctx.format.paragraph.inFrame)
						{
							addFrameBox(ctx); // Draw frame box for picture (if any)

							offX = alignOffset(ctx.format.paragraph.alignment,
								ctx.render.origin.x,
								ctx.render.pen.x,
								ctx.format.paragraph.frame.anchor.x);
							offX += ctx.format.paragraph.frame.origin.x;
							offY = ctx.format.paragraph.frame.origin.y + ctx.render.margins.top;
						}
						else
						{
							offX = ctx.render.origin.x + startXPos;
						}
						offX += ctx.render.margins.left;
					}

					// Place the picture at the position of its cell
					if (ctx.render.inCell)
					{
						offY = ctx.render.document.cell.position.y;
						if (1 == ctx.render.document.cell.verticalAnchor)
						{
							offY += ctx.render.origin.y; // Vertical offset.
						}
						offX = ctx.render.document.cell.position.x;
					}

					docext.snbd_add_image(ctx.render.document.handle,
						savedBitmap,
						savedBitmap.length,
						width,
						height,
						bpp,
						docext.SNBDDOC_NONE,
						0);

					int targetWidth = 0;
					targetWidth = useWidth;
					if (useWidth > ctx.render.lineSize.x)
					{
						targetWidth = Math.min(useWidth, maximumWidth);
					}
					// Convert pixels to points
					docext.snbd_draw_bitmap(ctx.render.document.handle,
						(float) (offX * 72.0 / ctx.render.dpi),
						(float) (offY * 72.0 / ctx.render.dpi),
						(float) (targetWidth * 72.0 / ctx.render.dpi),
						(float) (useHeight * 72.0 / ctx.render.dpi));
				}
			}

			// Set the in-line X position
			//
			ctx.render.pen.x += startXPos + useWidth;
			ctx.render.lineBounds.size.y = Math.max(ctx.render.lineBounds.size.y, useHeight);

		}
		else if ((false == ctx.render.rendering)
			|| (2 != ctx.render.outputMode))
		{
			// Just set end location
			//
			ctx.render.hasContent = true; // Mark not empty
			ctx.render.pen.x += useWidth;
			ctx.render.lineBounds.size.y = Math.max(ctx.render.lineBounds.size.y, useHeight);
		}
	}

}
