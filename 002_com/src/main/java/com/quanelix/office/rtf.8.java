package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.Rgbquad;
import Snow.Snowbnd;

import com.quanelix.rastermaster.BITMAPINFOHEADER;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// *******************************************************
// * RTF conversion filter *
// *******************************************************
public final class rtf extends FormatFilter implements DocumentInputInterface
{
	private static void readPicture(RtfContext context)
	{
		Snowbnd snowbnd;
		int bmp;
		int data_size;
		int bits_per_pixel, bytes_per_row;
		int format;
		Point image_scale;
		Point goal_size;
		Region offsets;
		int max_group_pointer;
		char control_word[];
		int param_value[];
		boolean param_value_found[];
		int width = 0;
		int height = 0;
		int twips_per_inch = 1440;

		snowbnd = new Snowbnd();
		offsets = new Region();
		image_scale = new Point();
		goal_size = new Point();
		bits_per_pixel = context.state.fill.header.biBitCount;
		bytes_per_row = 8;
		// 0 = none, 1 = bitmap, 2 = metafile
		format = 0;

		max_group_pointer = findGroupEnd(context);

		setLineXBounds(context);

		image_scale.x = 100;
		image_scale.y = 100;
		width = 0;
		height = 0;
		goal_size.x = 0;
		goal_size.y = 0;
		while (max_group_pointer > context.pos)
		{
			skipWhileChars(context, " ", null);

			if ('{' == context.buffer[context.pos])
			{
				context.pos += 1;
				context.pos = findGroupEnd(context) + 1;
				if (max_group_pointer < context.pos)
				{
					context.pos = max_group_pointer;
				}
			}
			else if ('\\' == context.buffer[context.pos])
			{
				control_word = new char[256];
				param_value = new int[1];
				param_value_found = new boolean[1];
				readControlWord(context, control_word, param_value, param_value_found);

				if (('\0' != control_word[0]) && (0 != compareChars("*", control_word)))
				{
					if (0 == compareChars("picscalex", control_word))
					{
						if (true == param_value_found[0])
						{
							image_scale.x = param_value[0];
						}
					}
					else if (0 == compareChars("picscaley", control_word))
					{
						if (true == param_value_found[0])
						{
							image_scale.y = param_value[0];
						}
					}
					else if ((0 == compareChars("picwgoal", control_word)) || (0 == compareChars("picwGoal", control_word)))
					{
						if (true == param_value_found[0])
						{
							goal_size.x = param_value[0];
						}
					}
					else if ((0 == compareChars("pichgoal", control_word)) || (0 == compareChars("pichGoal", control_word)))
					{
						if (true == param_value_found[0])
						{
							goal_size.y = param_value[0];
						}
					}
					else if (0 == compareChars("picw", control_word))
					{
						if (true == param_value_found[0])
						{
							width = param_value[0];
						}
					}
					else if (0 == compareChars("pich", control_word))
					{
						if (true == param_value_found[0])
						{
							height = param_value[0];
						}
					}
					else if (0 == compareChars("piccropl", control_word))
					{
						if (true == param_value_found[0])
						{
							offsets.y = (int)((float)param_value[0] * context.state.scale / 1440.0);
						}
					}
					else if (0 == compareChars("piccropr", control_word))
					{
						if (true == param_value_found[0])
						{
							offsets.height = (int)((float)param_value[0] * context.state.scale / 1440.0);
						}
					}
					else if (0 == compareChars("piccropt", control_word))
					{
						if (true == param_value_found[0])
						{
							offsets.x = (int)((float)param_value[0] * context.state.scale / 1440.0);
						}
					}
					else if (0 == compareChars("piccropb", control_word))
					{
						if (true == param_value_found[0])
						{
							offsets.width = (int)((float)param_value[0] * context.state.scale / 1440.0);
						}
					}
					else if (0 == compareChars("wmetafile", control_word))
					{
						format = 2;
					}
					else if (0 == compareChars("dbitmap", control_word))
					{
					}
					else if (0 == compareChars("wbitmap", control_word))
					{
						format = 1;
					}
					else if (0 == compareChars("wbmbitspixel", control_word))
					{
						if (true == param_value_found[0])
						{
							bits_per_pixel = param_value[0];
						}
					}
					else if (0 == compareChars("wbmwidthbytes", control_word))
					{
						if (true == param_value_found[0])
						{
							bytes_per_row = param_value[0] * 8;
						}
					}
					else if (0 == compareChars("emfblip", control_word))
					{
					}
					else if (0 == compareChars("pngblip", control_word))
					{
						bits_per_pixel = 24;
					}
					else if (0 == compareChars("jpegblip", control_word))
					{
						bits_per_pixel = 24;
					}
					else if (0 == compareChars("macpict", control_word))
					{
					}
					else if (0 == compareChars("bin", control_word))
					{
						if (true == param_value_found[0])
						{
							int orientation;
							int image_width;

							image_width = (int)((float)goal_size.x * context.state.scale / 1440.0 * image_scale.x / 100.0);
							int image_height = (int)((float)goal_size.y * context.state.scale / 1440.0 * image_scale.y / 100.0);

							orientation = 0;

							if (((true == context.state.clipped) && (2 == context.state.imageFormat)) || ((0 >= image_width) || (0 >= image_height)))
							{
								byte[] buffer;

								data_size = Math.max(0, Math.min(param_value[0], context.buffer.length - context.pos));
								buffer = new byte[data_size];
								for (int i = 0; i < data_size; i++)
								{
									buffer[i] = context.buffer[context.pos + i];
								}
								DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(buffer));

								bmp = snowbnd.IMG_decompress_bitmap(dataInputStream, 0);

								if (0 <= bmp)
								{
									placeImage(context, snowbnd, bmp, image_width, image_height, orientation);
								}
							}
							else if ((0 < image_width) && (0 < image_height))
							{
								placeImage(context, snowbnd, -1, image_width, image_height, orientation);
							}

							context.pos = max_group_pointer;
						}
					}
				}
				else
				{
					skipGroup(context);
					context.pos += 1;
				}
			}
			else if ((('a' <= context.buffer[context.pos]) && ('f' >= context.buffer[context.pos])) || (('A' <= context.buffer[context.pos]) && ('F' >= context.buffer[context.pos]))
					|| (('0' <= context.buffer[context.pos]) && ('9' >= context.buffer[context.pos])))
			{
				int image_width;

				int group_end = findGroupEnd(context);

				image_width = (int)((float)goal_size.x * context.state.scale / 1440.0 * image_scale.x / 100.0);
				int image_height = (int)((float)goal_size.y * context.state.scale / 1440.0 * image_scale.y / 100.0);

				int orientation = bits_per_pixel;
				data_size = -2;
				if (((true == context.state.clipped) && (2 == context.state.imageFormat)) || ((0 >= image_width) || (0 >= image_height)))
				{
					byte[] buffer;
					int dest_i;
					final int border = 1024;
					final int truncate_border = 256;

					int ch, hbmp, sz;

					long allocation_size = ((group_end - context.pos) / 2) + border + truncate_border;

					buffer = new byte[(int)allocation_size];

					sz = 0;

					if (null == buffer)
					{
						context.pos = max_group_pointer;
						return;
					}

					for (dest_i = 0; dest_i < allocation_size; dest_i++)
					{
						buffer[dest_i] = (byte)0;
					}
					dest_i = 0;

					if (1 == format)
					{

						Rgbquad[] rgb;

						BITMAPINFOHEADER bmpInfoHeader = new BITMAPINFOHEADER();

						rgb = null;

						bmpInfoHeader.setBiSize(40);
						bmpInfoHeader.setBiWidth(bytes_per_row);
						bmpInfoHeader.setBiHeight(-height);
						bmpInfoHeader.setBiPlanes((short)1);
						bmpInfoHeader.setBiBitCount((short)bits_per_pixel);
						// BI_RGB
						bmpInfoHeader.setBiCompression(0);
						bmpInfoHeader.setBiSizeImage(height * bytes_per_row);
						bmpInfoHeader.setBiXPelsPerMeter(context.dpi);
						bmpInfoHeader.setBiYPelsPerMeter(context.dpi);
						bmpInfoHeader.setBiClrUsed(0);
						bmpInfoHeader.setBiClrImportant(0);

						buffer[dest_i] = (byte)(bmpInfoHeader.getBiSize() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiSize() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiSize() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiSize() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiWidth() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiWidth() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiWidth() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiWidth() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiHeight() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiHeight() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiHeight() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiHeight() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiPlanes() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiPlanes() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiBitCount() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiBitCount() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiCompression() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiCompression() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiCompression() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiCompression() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiSizeImage() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiSizeImage() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiSizeImage() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiSizeImage() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiXPelsPerMeter() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiXPelsPerMeter() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiXPelsPerMeter() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiXPelsPerMeter() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiYPelsPerMeter() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiYPelsPerMeter() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiYPelsPerMeter() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiYPelsPerMeter() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiClrUsed() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiClrUsed() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiClrUsed() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiClrUsed() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiClrImportant() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiClrImportant() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiClrImportant() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiClrImportant() >> 24) & 0xFF);
						dest_i++;

						switch(bits_per_pixel)
						{
						case 1:
							sz = 2;
							rgb = new Rgbquad[sz];
							if (null == rgb)
							{
								context.pos = max_group_pointer;
								return;
							}
							rgb[0].rgbRed = 0;
							rgb[0].rgbGreen = 0;
							rgb[0].rgbBlue = 0;
							rgb[0].rgbReserved = (byte)0;
							rgb[1].rgbRed = (byte)0xFF;
							rgb[1].rgbGreen = (byte)0xFF;
							rgb[1].rgbBlue = (byte)0xFF;
							rgb[1].rgbReserved = 0;
							break;
						case 4:
							sz = 16;
							rgb = new Rgbquad[sz];
							if (null == rgb)
							{
								context.pos = max_group_pointer;
								return;
							}
							for (int i = 0; i < 16; i++)
							{
								rgb[i].rgbRed = (byte)(i * 16);
								rgb[i].rgbGreen = (byte)(i * 16);
								rgb[i].rgbBlue = (byte)(i * 16);
								rgb[i].rgbReserved = (byte)0;
							}
							break;
						case 8:
							sz = 256;
							rgb = new Rgbquad[sz];
							if (null == rgb)
							{
								context.pos = max_group_pointer;
								return;
							}
							for (int i = 0; i < 256; i++)
							{
								rgb[i].rgbRed = (byte)i;
								rgb[i].rgbGreen = (byte)i;
								rgb[i].rgbBlue = (byte)i;
								rgb[i].rgbReserved = (byte)0;
							}
							break;
						case 24:
							sz = 256;
							rgb = new Rgbquad[sz];
							if (null == rgb)
							{
								context.pos = max_group_pointer;
								return;
							}
							rgb[0].rgbRed = 0;
							rgb[0].rgbGreen = 0;
							rgb[0].rgbBlue = 0;
							rgb[0].rgbReserved = (byte)0;
							rgb[1].rgbRed = (byte)0xFF;
							rgb[1].rgbGreen = 0;
							rgb[1].rgbBlue = 0;
							rgb[1].rgbReserved = (byte)0;
							rgb[2].rgbRed = 0;
							rgb[2].rgbGreen = (byte)0xFF;
							rgb[2].rgbBlue = 0;
							rgb[2].rgbReserved = (byte)0;
							rgb[3].rgbRed = (byte)0xFF;
							rgb[3].rgbGreen = 0;
							rgb[3].rgbBlue = (byte)0xFF;
							rgb[3].rgbReserved = (byte)0;
							rgb[4].rgbRed = 0;
							rgb[4].rgbGreen = 0;
							rgb[4].rgbBlue = (byte)0xFF;
							rgb[4].rgbReserved = (byte)0;
							rgb[5].rgbRed = (byte)0xFF;
							rgb[5].rgbGreen = 0;
							rgb[5].rgbBlue = (byte)0xFF;
							rgb[5].rgbReserved = (byte)0;
							rgb[6].rgbRed = 0;
							rgb[6].rgbGreen = (byte)0xFF;
							rgb[6].rgbBlue = (byte)0xFF;
							rgb[6].rgbReserved = (byte)0;
							rgb[7].rgbRed = (byte)0xFF;
							rgb[7].rgbGreen = (byte)0xFF;
							rgb[7].rgbBlue = (byte)0xFF;
							rgb[7].rgbReserved = (byte)0;
							for (int i = 8; i < 255; i++)
							{
								rgb[i].rgbRed = (byte)0xFF;
								rgb[i].rgbGreen = (byte)0xFF;
								rgb[i].rgbBlue = (byte)0xFF;
								rgb[i].rgbReserved = (byte)0;
							}
							break;
						default:
							break;
						}

						for (int i = 0; i < sz; i++)
						{
							buffer[dest_i] = rgb[i].rgbRed;
							dest_i++;
							buffer[dest_i] = rgb[i].rgbGreen;
							dest_i++;
							buffer[dest_i] = rgb[i].rgbBlue;
							dest_i++;
							buffer[dest_i] = rgb[i].rgbReserved;
							dest_i++;
						}
					}
					else if (2 == format)
					{
						// placeable metafile header
						buffer[0] = (byte)0xD7;
						buffer[1] = (byte)0xCD;
						buffer[2] = (byte)0xC6;
						buffer[3] = (byte)0x9A;
						buffer[4] = (byte)0x00;
						buffer[5] = (byte)0x00;
						buffer[6] = (byte)0x00;
						buffer[7] = (byte)0x00;
						buffer[8] = (byte)0x00;
						buffer[9] = (byte)0x00;

						if ((0 == width) || (0 == height))
						{
							width = goal_size.x * context.dpi / twips_per_inch;
							height = goal_size.y * context.dpi / twips_per_inch;
						}
						buffer[10] = (byte)(width & 0xFF);
						buffer[11] = (byte)((width >> 8) & 0xFF);
						buffer[12] = (byte)(height & 0xFF);
						buffer[13] = (byte)((height >> 8) & 0xFF);
						buffer[14] = (byte)((short)twips_per_inch & 0xFF);
						buffer[15] = (byte)(((short)twips_per_inch >> 8) & 0xFF);
						buffer[16] = (byte)0x00;
						buffer[17] = (byte)0x00;
						buffer[18] = (byte)0x00;
						buffer[19] = (byte)0x00;
						buffer[20] = (byte)0x00;
						buffer[21] = (byte)0x00;
						dest_i = 22;
					}

					int ii;

					// decode hex digit pairs into bytes
					while (group_end > context.pos)
					{
						ch = context.buffer[context.pos++];
						byte hval;
						byte lval;
						byte tval;

						if (('a' <= ch) && ('f' >= ch))
						{
							hval = (byte)(ch - 'a' + 10);
						}
						else if (('A' <= ch) && ('F' >= ch))
						{
							hval = (byte)(ch - 'A' + 10);
						}
						else if (('0' <= ch) && ('9' >= ch))
						{
							hval = (byte)(ch - '0');
						}
						else
						{
							continue;
						}

						ch = context.buffer[context.pos++];

						if (('a' <= ch) && ('f' >= ch))
						{
							lval = (byte)(ch - 'a' + 10);
						}
						else if (('A' <= ch) && ('F' >= ch))
						{
							lval = (byte)(ch - 'A' + 10);
						}
						else if (('0' <= ch) && ('9' >= ch))
						{
							lval = (byte)(ch - '0');
						}
						else
						{
							lval = 0;
						}

						tval = (byte)((hval * 16) + lval);
						buffer[dest_i] = tval;
						dest_i++;
					}

					byte p1[] = new byte[dest_i];

					for (ii = 0; ii < dest_i; ii++)
					{
						p1[ii] = buffer[ii];
					}

					buffer = p1;
					hbmp = dest_i;

					DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(buffer));

					bmp = snowbnd.IMG_decompress_bitmap(dataInputStream, 0);

					if (0 <= bmp)
					{
						placeImage(context, snowbnd, bmp, image_width, image_height, orientation);
					}
				}
				else
				{
					if (0 < image_width && 0 < image_height)
					{
						placeImage(context, snowbnd, -1, image_width, image_height, orientation);
					}
				}

				context.pos = max_group_pointer;
			}
			else
			{
				context.pos += 1;
			}
		}

		context.pos = max_group_pointer;

	}

	private static int findMaxY(RtfContext context)
	{
		int i;
		int y_max;

		y_max = context.state.origin.y;
		for (i = 0; i < context.document.entries.count; i++)
		{
			y_max = Math.max(y_max, context.state.lineBottoms[i]);
		}

		return (y_max);
	}

	private static void resetHeights(RtfContext context)
	{
		int i;

		for (i = 0; i < 256; i++)
		{
			context.state.lineTops[i] = context.state.origin.y;
			context.state.lineBottoms[i] = context.state.origin.y;
			context.state.lineHeights[i] = context.state.origin.y;
		}
	}

}
