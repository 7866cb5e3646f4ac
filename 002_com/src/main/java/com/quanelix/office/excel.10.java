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

public final class excel extends FormatFilter implements DocumentInputInterface
{

	// Walks the drawing records up to limit[0]: reads each record's instance, type and length,
	// then stores shape frames and anchors, draws text boxes and unpacks picture blips.
	private static int readRecords(BiffContext context, int[] limit)
	{
		int ii = 0;
		byte blipType = 0;
		int[] inflatedLength = new int[1];
		PptSlideRef shape = new PptSlideRef();
		int frameCount = 0;
		int stype = 0;
		int anchorFrame = 0;
		short[] textFlags = new short[1];

		int ctfrm = 0 < context.countU ? context.countU & 0xff : context.countU;

		while (context.heightValue < limit[0])
		{
			short inst = (short) (readLeShort(context.tailBytes, context.heightValue) >> 4 & 0xfff);
			advanceRecord(context, 2, limit);
			int recType = readLeShort(context.tailBytes, context.heightValue) & 0xffff;
			ii = advanceRecord(context, 2, limit);
			int strmlen = readLeInt(context.tailBytes, context.heightValue);

			switch (recType)
			{
				case 0:
					context.heightValue = limit[0];
					break;
				case 61440:
					context.zoomValue = 0;
					ii = advanceRecord(context, 4, limit);
					break;
				case 61441:
					ii = advanceRecord(context, 4, limit);
					stype = 1;
					break;
				case 61442:
					ii = advanceRecord(context, 4, limit);
					break;
				case 61443:
					ii = advanceRecord(context, 4, limit);
					break;
				case 61444:
					ctfrm++;
					stype = 1;
					ii = advanceRecord(context, 4, limit);
					break;
				case 61446:
				{
					advanceRecord(context, 4, limit);
					int offset = 0;
					offset += 4;
					offset += 4;
					frameCount = readLeInt(context.tailBytes, context.heightValue + offset) & 0xfffffff;

					if (null != context.frames)
					{
						context.countV = 0;
						context.frames = null;
					}

					context.countV = frameCount;

					if (frameCount > 0 && null == context.frames)
					{
						context.frames = new PageLayout2[frameCount + 512];
						for (int jj = 0; jj < frameCount + 512; jj++)
						{
							context.frames[jj] = new PageLayout2();

							context.frames[jj].originC = new Point();
							context.frames[jj].originB = new Point();
							context.frames[jj].originA = new Point();
							context.frames[jj].areaA = new Rectangle();
							context.frames[jj].areaB = new Rectangle();
						}
					}
					ii = advanceRecord(context, strmlen, limit);
					break;
				}
				case 61447:
				{
					advanceRecord(context, 4, limit);
					blipType = context.tailBytes[context.heightValue];
					advanceRecord(context, 1, limit);
					advanceRecord(context, 1, limit);
					advanceRecord(context, 16, limit);
					advanceRecord(context, 2, limit);
					context.rowsInfo[context.zoomValue].color = readLeInt(context.tailBytes, context.heightValue);
					advanceRecord(context, 4, limit);
					readLeInt(context.tailBytes, context.heightValue);
					advanceRecord(context, 4, limit);
					advanceRecord(context, 4, limit);
					advanceRecord(context, 1, limit);
					byte len = context.tailBytes[context.heightValue];
					advanceRecord(context, 1, limit);
					advanceRecord(context, 1, limit);
					ii = advanceRecord(context, 1, limit);
					if (0 < len)
					{
						ii = advanceRecord(context, len, limit);
					}
					if (blipType == 0)
					{
						context.rowsInfo[context.zoomValue].data = new byte[context.rowsInfo[context.zoomValue].color];
						context.zoomValue++;
					}
					break;
				}
				case 61448:
					advanceRecord(context, 4, limit);
					readLeInt(context.tailBytes, context.heightValue);
					advanceRecord(context, 4, limit);
					ii = advanceRecord(context, 4, limit);
					break;
				case 61449:
				{
					advanceRecord(context, 4, limit);
					int xColStart = readLeInt(context.tailBytes, context.heightValue);
					advanceRecord(context, 4, limit);
					int yRowStart = readLeInt(context.tailBytes, context.heightValue);
					advanceRecord(context, 4, limit);
					int xColEnd = readLeInt(context.tailBytes, context.heightValue);
					advanceRecord(context, 4, limit);
					int yRowEnd = readLeInt(context.tailBytes, context.heightValue);
					ii = advanceRecord(context, 4, limit);

					context.frames[ctfrm].areaB.x = xColStart;
					context.frames[ctfrm].areaB.width = xColEnd - xColStart;
					context.frames[ctfrm].areaB.y = yRowStart;
					context.frames[ctfrm].areaB.height = yRowEnd - yRowStart;
					context.offsetA = ctfrm;
					break;
				}
				case 61450:
				{
					advanceRecord(context, 4, limit);
					int shapeId = readLeInt(context.tailBytes, context.heightValue);
					context.countW = shapeId & 0xff;
					int shapeFlags = readLeInt(context.tailBytes, context.heightValue + 4) & 0xfff;

					if (1 == stype && ctfrm >= 0)
					{
						if (null == context.frames)
						{
							context.frames = new PageLayout2[frameCount + 512];
							for (int jj = 0; jj < frameCount + 512; jj++)
							{
								context.frames[jj] = new PageLayout2();

								context.frames[jj].originC = new Point();
								context.frames[jj].originB = new Point();
								context.frames[jj].originA = new Point();
								context.frames[jj].areaA = new Rectangle();
								context.frames[jj].areaB = new Rectangle();
							}
						}
						context.frames[ctfrm].countA = shapeId;
						context.frames[ctfrm].indexB = shapeFlags;

						context.frames[ctfrm].indexA = inst;
						context.frames[ctfrm].countC = context.offsetA;
					}
					ii = advanceRecord(context, 8, limit);
					break;
				}
				case 61451:
					if (1 == stype && ctfrm >= 0)
					{
						readShapeEntries(context, limit, inst, ctfrm);
					}
					readObjectBounds(context, limit, ctfrm);
					break;
				case 61453:
				{
					advanceRecord(context, 4, limit);
					int[] textPos = new int[1];
					textPos[0] = context.heightValue + 4;
					NameTable[] textBoxes = new NameTable[1];
					ii = readFontSegment(context, textPos, textFlags, textBoxes);
					context.frames[ctfrm].info = textBoxes[0];

					if (null != context.tableInfo)
					{
						int bit10 = 0 != (context.tableInfo.flags & 0x10) ? 1 : 0;
						int bit80 = 0 != (context.tableInfo.flags & 0x80) ? 1 : 0;
						int bit8 = 0 != (context.tableInfo.flags & 8) ? 1 : 0;
						int drawText = 1;

						if (0 == bit10 || 1 == bit80 || 0 == bit8 && 0 != context.mainInfo.gridMode)
						{
							drawText = 0;
						}

						if (context.offsetB >= context.mainInfo.activeIndex && (0 != context.frames[ctfrm].originB.x || 0 !=
							context.frames[ctfrm].originB.y))
						{
							if (0 != (context.frames[ctfrm].indexB & 2) && 0 != (context.frames[context.frames[ctfrm].countC].indexB & 1)
								&& (0 == context.frames[context.frames[ctfrm].countC].originB.y || 0 ==
								context.frames[context.frames[ctfrm].countC].originB.x))
							{
								drawText = 0;
							}
						}
						else
						{
							drawText = 0;
						}

						if (1 == context.mainInfo.layoutMode && context.frames[ctfrm].info != null && drawText != 0
							&& (context.tableInfo.type == 6 || context.tableInfo.type == 30 || context.tableInfo.type == 2)
							&& context.countW == (context.frames[ctfrm].countA & 0xff)
							&& context.frames[ctfrm].info.countA != 0 && context.frames[ctfrm].info.name != null
							&& context.frames[ctfrm].originC.y >= context.mainInfo.clipTop
							&& context.frames[ctfrm].originC.y <= context.mainInfo.clipBottom)
						{
							DataBuffer1_2 d = new DataBuffer1_2();
							Image img;
							if (0 < context.frames[ctfrm].originB.x && 0 < context.frames[ctfrm].originB.y)
							{
								img = d.createImage(context.mainInfo.imageType, 2 * context.frames[ctfrm].originB.x,
									context.frames[ctfrm].originB.y);
							}
							else
							{
								int pageWidth = context.mainInfo.pageWidth;
								if (pageWidth == 0)
								{
									pageWidth = context.mainInfo.pageWidthAlt;
								}
								img = d.createImage(context.mainInfo.imageType, pageWidth, context.mainInfo.pageHeight);
							}

							Graphics2D g2 = (Graphics2D) img.getGraphics();

							g2.setBackground(Color.white);

							g2.clearRect(0, 0, img.getWidth(null), img.getHeight(null));
							g2.setColor(Color.black);

							Point sOrig = new Point(0, 0);

							int colrwd = context.frames[ctfrm].originB.x;
							if (0 == colrwd)
							{
								colrwd = context.mainInfo.pageWidth;
							}

							String text = context.frames[ctfrm].info.name;
							int ppp = 0;
							int lineStart = 0;
							for (int jj = 0; jj < context.frames[ctfrm].info.index; jj++)
							{
								Font font = context.fontsInfo[context.frames[ctfrm].info.pairs[jj].second].font;

								if (null == font)
								{
									font = createRotatedFont(context, context.fontsInfo[context.frames[ctfrm].info.pairs[jj].second], 0);
								}

								g2.setFont(font);

								if (context.mainInfo.useDocumentApi)
								{
									if (font != context.mainInfo.lastFont)
									{
										addFont(context, context.fontsInfo[context.frames[ctfrm].info.pairs[jj].second]);
									}
									docext.snbd_add_color(context.mainInfo.documentHandle,
										Color.black.getRed(), Color.black.getGreen(), Color.black.getBlue());
								}
								else
								{
									context.mainInfo.canvas.setColor(Color.black);
								}

								if (4 == (textFlags[0] & 4))
								{
									// centred lines, broken only at line feeds
									int runPos = context.frames[ctfrm].info.pairs[jj].first;
									int runEnd = context.frames[ctfrm].info.countA;
									if (jj + 1 < context.frames[ctfrm].info.index)
									{
										runEnd = context.frames[ctfrm].info.pairs[jj + 1].first;
									}
									for (; runPos < runEnd; runPos++)
									{
										if ('\n' == text.charAt(ppp))
										{
											GlyphVector gv = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
												text.substring(lineStart, ppp));
											DoublePoint lineSize = new DoublePoint(gv.getLogicalBounds().getWidth(),
												gv.getLogicalBounds().getHeight());
											sOrig.x = colrwd / 2 - (int) (lineSize.x / 2.0);

											for (int nn = lineStart; nn < ppp; nn++)
											{
												GlyphVector glyph = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
													text.substring(nn, nn + 1));
												DoublePoint p_size = new DoublePoint(glyph.getLogicalBounds().getWidth(),
													glyph.getLogicalBounds().getHeight());
												if (false == context.mainInfo.useDocumentApi)
												{
													g2.drawGlyphVector(glyph, sOrig.x,
														sOrig.y + g2.getFontMetrics().getAscent());
												}
												else
												{
													docext.snbd_add_text(context.mainInfo.documentHandle, text.getBytes(), nn,
														(float) ((sOrig.x + context.frames[ctfrm].originC.x) * 72.0 / context.mainInfo.scale),
														(float) ((sOrig.y + context.frames[ctfrm].originC.y - context.mainInfo.clipTop
														+ g2.getFontMetrics().getAscent()) * 72.0 / context.mainInfo.scale),
														(float) (p_size.x * 72.0 / context.mainInfo.scale),
														(float) (p_size.y * 72.0 / context.mainInfo.scale), 1);
												}
												sOrig.x = (int) (sOrig.x + p_size.x);
											}

											Rectangle2D r2d = g2.getFontMetrics().getStringBounds("\n", g2);

											sOrig.x = 0;
											sOrig.y += (int) r2d.getHeight();
											lineStart = ppp + 1;
										}

										ppp++;
									}
									if (0 != ppp && '\n' != text.charAt(ppp - 1) && jj == context.frames[ctfrm].info.index - 1
										&& runPos == runEnd)
									{
										GlyphVector gv = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
											text.substring(lineStart, runEnd));
										DoublePoint lineSize = new DoublePoint(gv.getLogicalBounds().getWidth(),
											gv.getLogicalBounds().getHeight());
										sOrig.x = colrwd / 2 - (int) (lineSize.x / 2.0);

										if (0 > sOrig.x)
										{
											sOrig.x = 0;
										}

										for (int nn = lineStart; nn < runEnd; nn++)
										{
											GlyphVector glyph = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
												text.substring(nn, nn + 1));
											DoublePoint p_size = new DoublePoint(glyph.getLogicalBounds().getWidth(),
												glyph.getLogicalBounds().getHeight());
											if (false == context.mainInfo.useDocumentApi)
											{
												g2.drawGlyphVector(glyph, sOrig.x,
													sOrig.y + g2.getFontMetrics().getAscent());
											}
											else
											{
												docext.snbd_add_text(context.mainInfo.documentHandle, text.getBytes(), nn,
													(float) ((sOrig.x + context.frames[ctfrm].originC.x) * 72.0 / context.mainInfo.scale),
													(float) ((sOrig.y + context.frames[ctfrm].originC.y - context.mainInfo.clipTop
													+ g2.getFontMetrics().getAscent()) * 72.0 / context.mainInfo.scale),
													(float) (p_size.x * 72.0 / context.mainInfo.scale),
													(float) (p_size.y * 72.0 / context.mainInfo.scale), 1);
											}
											sOrig.x = (int) (sOrig.x + p_size.x);
										}
									}
								}
								else
								{
									// left-aligned lines, wrapped at spaces when wider than the box
									short runStart = context.frames[ctfrm].info.pairs[jj].first;
									int runEnd = context.frames[ctfrm].info.countA;

									if (jj + 1 < context.frames[ctfrm].info.index)
									{
										runEnd = context.frames[ctfrm].info.pairs[jj + 1].first;
										if ('\n' == text.charAt(runEnd))
										{
											runEnd++;
											context.frames[ctfrm].info.pairs[jj + 1].first++;
										}
									}

									int pprv = runStart;
									int prv_base = pprv;
									ppp = runStart;

									GlyphVector gv = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
										text.substring(0, 1));
									DoublePoint p_size = new DoublePoint(gv.getLogicalBounds().getWidth(),
										gv.getLogicalBounds().getHeight());

									for (; ppp < runEnd; ppp++)
									{
										switch (text.charAt(ppp))
										{
											case '\n':
												if ('\n' == text.charAt(pprv) && pprv < ppp)
												{
													sOrig.y += (int) p_size.y;
													pprv++;
												}

												if (pprv < ppp)
												{
													for (int nn = pprv; nn < ppp; nn++)
													{
														GlyphVector glyph = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
															text.substring(nn, nn + 1));
														p_size = new DoublePoint(glyph.getLogicalBounds().getWidth(),
															glyph.getLogicalBounds().getHeight());
														if (false == context.mainInfo.useDocumentApi)
														{
															g2.drawGlyphVector(glyph, sOrig.x,
																sOrig.y + g2.getFontMetrics().getAscent());
														}
														else
														{
															docext.snbd_add_text(context.mainInfo.documentHandle, text.getBytes(), nn,
																(float) ((sOrig.x + context.frames[ctfrm].originC.x) * 72.0
																/ context.mainInfo.scale),
																(float) ((sOrig.y + context.frames[ctfrm].originC.y - context.mainInfo.clipTop
																+ g2.getFontMetrics().getAscent()) * 72.0 / context.mainInfo.scale),
																(float) (p_size.x * 72.0 / context.mainInfo.scale),
																(float) (p_size.y * 72.0 / context.mainInfo.scale), 1);
														}
														sOrig.x = (int) (sOrig.x + p_size.x);
													}
												}
												sOrig.x = 0;
												sOrig.y += (int) p_size.y;
												pprv = ppp + 1;
												prv_base = pprv;
												break;
											case ' ':
											{
												GlyphVector segment = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
													text.substring(pprv, ppp));
												p_size = new DoublePoint(segment.getLogicalBounds().getWidth(),
													segment.getLogicalBounds().getHeight());
												if (colrwd < p_size.x + sOrig.x)
												{
													int nextX;
													if (prv_base == pprv)
													{
														sOrig.x = 0;
														nextX = (int) p_size.x;
														prv_base = ppp;
													}
													else
													{
														nextX = 0;
													}
													int t_x = sOrig.x;
													int t_y = sOrig.y;
													for (int nn = pprv; nn < prv_base + 1; nn++)
													{
														GlyphVector glyph = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
															text.substring(nn, nn + 1));
														p_size = new DoublePoint(glyph.getLogicalBounds().getWidth(),
															glyph.getLogicalBounds().getHeight());
														if (false == context.mainInfo.useDocumentApi)
														{
															g2.drawGlyphVector(glyph, t_x,
																t_y + g2.getFontMetrics().getAscent());
														}
														else
														{
															docext.snbd_add_text(context.mainInfo.documentHandle, text.getBytes(), nn,
																(float) ((t_x + context.frames[ctfrm].originC.x) * 72.0
																/ context.mainInfo.scale),
																(float) ((t_y + context.frames[ctfrm].originC.y - context.mainInfo.clipTop
																+ g2.getFontMetrics().getAscent()) * 72.0 / context.mainInfo.scale),
																(float) (p_size.x * 72.0 / context.mainInfo.scale),
																(float) (p_size.y * 72.0 / context.mainInfo.scale), 1);
														}
														t_x = (int) (t_x + p_size.x);
													}
													sOrig.x = nextX;
													sOrig.y += (int) p_size.y;
													pprv = prv_base;
													break;
												}
												if (ppp == text.length() - 1)
												{
													for (; '\n' == text.charAt(pprv) && pprv < ppp; pprv++)
													{
														sOrig.y += (int) p_size.y;
													}

													for (int nn = pprv; nn < ppp + 1; nn++)
													{
														GlyphVector glyph = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
															text.substring(nn, nn + 1));
														p_size = new DoublePoint(glyph.getLogicalBounds().getWidth(),
															glyph.getLogicalBounds().getHeight());
														if (false == context.mainInfo.useDocumentApi)
														{
															g2.drawGlyphVector(glyph, sOrig.x,
																sOrig.y + g2.getFontMetrics().getAscent());
														}
														else
														{
															docext.snbd_add_text(context.mainInfo.documentHandle, text.getBytes(), nn,
																(float) ((sOrig.x + context.frames[ctfrm].originC.x) * 72.0
																/ context.mainInfo.scale),
																(float) ((sOrig.y + context.frames[ctfrm].originC.y - context.mainInfo.clipTop
																+ g2.getFontMetrics().getAscent()) * 72.0 / context.mainInfo.scale),
																(float) (p_size.x * 72.0 / context.mainInfo.scale),
																(float) (p_size.y * 72.0 / context.mainInfo.scale), 1);
														}
														sOrig.x = (int) (sOrig.x + p_size.x);
													}
													break;
												}
												prv_base = ppp;
												break;
											}
											default:
												break;
										}
									}

									if (ppp != pprv && ppp == runEnd)
									{
										for (int nn = pprv; nn < ppp; nn++)
										{
											GlyphVector glyph = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
												text.substring(nn, nn + 1));
											DoublePoint charSize = new DoublePoint(glyph.getLogicalBounds().getWidth(),
												glyph.getLogicalBounds().getHeight());
											if (false == context.mainInfo.useDocumentApi)
											{
												g2.drawGlyphVector(glyph, sOrig.x,
													sOrig.y + g2.getFontMetrics().getAscent());
											}
											else
											{
												docext.snbd_add_text(context.mainInfo.documentHandle, text.getBytes(), nn,
													(float) ((sOrig.x + context.frames[ctfrm].originC.x) * 72.0 / context.mainInfo.scale),
													(float) ((sOrig.y + context.frames[ctfrm].originC.y - context.mainInfo.clipTop
													+ g2.getFontMetrics().getAscent()) * 72.0 / context.mainInfo.scale),
													(float) (charSize.x * 72.0 / context.mainInfo.scale),
													(float) (charSize.y * 72.0 / context.mainInfo.scale), 1);
											}
											sOrig.x = (int) (sOrig.x + charSize.x);
										}
									}
								}
							}

							if (context.frames[ctfrm].originC.y >= context.mainInfo.clipTop
								&& context.frames[ctfrm].originC.y <= context.mainInfo.clipBottom
								&& false == context.mainInfo.useDocumentApi)
							{
								context.mainInfo.canvas.drawImage(img, context.frames[ctfrm].originC.x,
									context.frames[ctfrm].originC.y - context.mainInfo.clipTop,
									context.frames[ctfrm].originC.x + colrwd,
									context.frames[ctfrm].originC.y - context.mainInfo.clipTop + context.frames[ctfrm].originB.y,
									0, 0, colrwd, context.frames[ctfrm].originB.y, null);
							}
						}
					}
					context.heightValue = textPos[0];
					break;
				}
				case 61455:
				{
					advanceRecord(context, 4, limit);

					if (0 != (context.frames[ctfrm].indexB & 2) && 0 != (context.frames[ctfrm].indexB & 0x200))
					{
						int xColStart = readLeInt(context.tailBytes, context.heightValue);
						advanceRecord(context, 4, limit);
						int yRowStart = readLeInt(context.tailBytes, context.heightValue);
						advanceRecord(context, 4, limit);
						int xColEnd = readLeInt(context.tailBytes, context.heightValue);
						advanceRecord(context, 4, limit);
						int yRowEnd = readLeInt(context.tailBytes, context.heightValue);
						ii = advanceRecord(context, 4, limit);

						if (0 != (context.frames[ctfrm].indexB & 0x202))
						{
							context.frames[ctfrm].originC.x = (int) ((xColStart - context.frames[context.offsetA].areaB.x)
								* context.mainInfo.scale / 100.0) + context.mainInfo.origin.x;
							context.frames[ctfrm].originC.y = (int) ((yRowStart - context.frames[context.offsetA].areaB.y)
								* context.mainInfo.scale / 100.0) + context.mainInfo.origin.y;
						}
						else
						{
							context.frames[ctfrm].originC.x = (int) (xColStart * context.mainInfo.scale / 91440.0);
							context.frames[ctfrm].originC.y = (int) (yRowStart * context.mainInfo.scale / 100.0);
						}

						context.frames[ctfrm].originB.x = (int) ((xColEnd - xColStart) * context.mainInfo.scale / 91.44);
						context.frames[ctfrm].originB.y = (int) ((yRowEnd - yRowStart) * context.mainInfo.scale / 100.0);
						context.frames[ctfrm].countC = context.offsetA;

						if (context.mainInfo.autoWrap && 0 == (context.frames[ctfrm].indexB & 1))
						{
							if (context.mainInfo.extent.x < context.frames[ctfrm].originC.x + context.frames[ctfrm].originB.x)
							{
								context.mainInfo.extent.x = context.frames[ctfrm].originC.x + context.frames[
									ctfrm].originB.x + context.mainInfo.padding.gap;
							}

							if (0 == context.mainInfo.layoutMode && context.mainInfo.extent.y <
								context.frames[ctfrm].originC.y + context.frames[ctfrm].originB.y &&
								context.frames[ctfrm].originC.y + context.frames[ctfrm].originB.y <
								1.5 * context.mainInfo.extent.y)
							{
								context.mainInfo.extent.y = context.frames[ctfrm].originC.y + context.frames[
									ctfrm].originB.y;
							}
						}

						if (context.mainInfo.maxBottom < context.frames[ctfrm].originC.y + context.frames[ctfrm].originB.y)
						{
							context.mainInfo.maxBottom = context.frames[ctfrm].originC.y + context.frames[ctfrm].originB.y;
						}
						break;
					}
					ii = advanceRecord(context, strmlen, limit);
					break;
				}
				case 61456:
				{
					anchorFrame = ctfrm > 0 ? ctfrm : 0;

					ii = advanceRecord(context, 4, limit);

					if (8 == strmlen)
					{
						context.frames[anchorFrame].originA.x = readLeInt(context.tailBytes, context.heightValue);
						advanceRecord(context, 4, limit);
						context.frames[anchorFrame].originA.y = readLeInt(context.tailBytes, context.heightValue);
						ii = advanceRecord(context, 4, limit);
						break;
					}
					if (18 == strmlen)
					{
						advanceRecord(context, 2, limit);
						int col1 = readLeUnsignedShort(context.tailBytes, context.heightValue);
						advanceRecord(context, 2, limit);
						short dx1 = readLeShort(context.tailBytes, context.heightValue);
						advanceRecord(context, 2, limit);
						int row1 = readLeUnsignedShort(context.tailBytes, context.heightValue);
						advanceRecord(context, 2, limit);
						short dy1 = readLeShort(context.tailBytes, context.heightValue);
						advanceRecord(context, 2, limit);
						int col2 = readLeUnsignedShort(context.tailBytes, context.heightValue);
						advanceRecord(context, 2, limit);
						short dx2 = readLeShort(context.tailBytes, context.heightValue);
						advanceRecord(context, 2, limit);
						int row2 = readLeUnsignedShort(context.tailBytes, context.heightValue);
						advanceRecord(context, 2, limit);
						short dy2 = readLeShort(context.tailBytes, context.heightValue);
						advanceRecord(context, 2, limit);

						int imgleft = sumRowHeights(context, 0, col1) + (int) (sumRowHeights(context, col1, col1 + 1)
							* (dx1 / 1024.0)) + context.mainInfo.padding.offsetY;
						int imgright = sumRowHeights(context, 0, col2) + (int) (sumRowHeights(context, col2, col2 + 1)
							* (dx2 / 1024.0)) + context.mainInfo.padding.offsetY;
						int imgtop = measureColumnSpan(context, 0, row1) + context.mainInfo.padding.offsetX
							+ (int) (measureColumnSpan(context, row1, row1 + 1) * (dy1 / 256.0));
						int imgbottom = measureColumnSpan(context, 0, row2) + context.mainInfo.padding.offsetX
							+ (int) (measureColumnSpan(context, row2, row2 + 1) * (dy2 / 256.0));

						if (context.offsetB == context.mainInfo.activeIndex && row2 > context.mainInfo.maxColumn)
						{
							context.mainInfo.maxColumn = row2;
						}

						if (col1 <= 256 && col2 <= 256)
						{
							if (0 < col1)
							{
								if (1 == (context.boundsInfo[col1 - 1].flags & 1) || 1 == (context.boundsInfo[col2].flags & 1))
								{
									context.frames[anchorFrame].indexB |= 1;
								}
							}
							else if (1 == (context.boundsInfo[col1].flags & 1) || 1 == (context.boundsInfo[col2].flags & 1))
							{
								context.frames[anchorFrame].indexB |= 1;
							}

							context.frames[anchorFrame].originC.x = imgleft;
							context.frames[anchorFrame].originC.y = imgtop;
							context.frames[anchorFrame].originB.x = imgright - imgleft;
							context.frames[anchorFrame].originB.y = imgbottom - imgtop;

							if (0 == (context.frames[anchorFrame].indexB & 2) && 0 != (context.frames[anchorFrame].indexB & 1))
							{
								context.mainInfo.origin.x = context.frames[anchorFrame].originC.x;
								context.mainInfo.origin.y = context.frames[anchorFrame].originC.y;
							}

							if (true == context.mainInfo.autoWrap && 0 == (context.frames[anchorFrame].indexB & 1))
							{
								if (context.mainInfo.extent.x < context.frames[anchorFrame].originC.x
									+ context.frames[anchorFrame].originB.x)
								{
									context.mainInfo.extent.x = context.frames[anchorFrame].originC.x
										+ context.frames[anchorFrame].originB.x + context.mainInfo.padding.gap;
								}

								if (0 == context.mainInfo.layoutMode && context.mainInfo.extent.y <
									context.frames[anchorFrame].originC.y + context.frames[anchorFrame].originB.y &&
									context.frames[anchorFrame].originC.y + context.frames[anchorFrame].originB.y <
									1.5 * context.mainInfo.extent.y)
								{
									context.mainInfo.extent.y = context.frames[anchorFrame].originC.y
										+ context.frames[anchorFrame].originB.y;
								}
							}

							if (context.mainInfo.maxBottom < context.frames[anchorFrame].originC.y
								+ context.frames[anchorFrame].originB.y)
							{
								context.mainInfo.maxBottom = context.frames[anchorFrame].originC.y
									+ context.frames[anchorFrame].originB.y;
							}
						}
						break;
					}
					ii = advanceRecord(context, strmlen, limit);
					break;
				}
				case 61457:
					ii = advanceRecord(context, 4, limit);
					break;
				default:
					if (61464 <= recType && 61719 >= recType)
					{
						ii = advanceRecord(context, 4, limit);
						if (blipType != 2 && blipType != 3 && blipType != 4)
						{
							if (blipType != 5 && blipType != 6 && blipType != 7 && blipType != 17 && blipType != 18)
							{
								ii = advanceRecord(context, strmlen, limit);
								continue;
							}

							// bitmap blips: stored as they are after the header
							int headerLength = 17;

							if ((5 == blipType) & (1131 == inst || 1763 == inst))
							{
								headerLength += 16;
							}
							else if ((6 == blipType) & (1761 == inst))
							{
								headerLength += 16;
							}
							else if ((7 == blipType) & (1961 == inst))
							{
								headerLength += 16;
							}
							else if ((17 == blipType) & (1765 == inst))
							{
								headerLength += 16;
							}
							else if ((18 == blipType) & (1131 == inst || 1763 == inst))
							{
								headerLength += 16;
							}

							ii = advanceRecord(context, headerLength, limit);

							anchorFrame = ctfrm > 0 ? ctfrm : 0;
							context.frames[anchorFrame].countB = context.zoomValue;

							context.rowsInfo[context.zoomValue].color = Math.min(context.rowsInfo[context.zoomValue].color,
								strmlen - headerLength);
							context.rowsInfo[context.zoomValue].data = new byte[context.rowsInfo[context.zoomValue].color];

							for (int jj = 0; jj < context.rowsInfo[context.zoomValue].color; jj++)
							{
								context.rowsInfo[context.zoomValue].data[jj] = context.tailBytes[context.heightValue];
								ii = advanceRecord(context, 1, limit);
							}
							if (strmlen - headerLength > context.rowsInfo[context.zoomValue].color)
							{
								ii = advanceRecord(context, strmlen - headerLength - context.rowsInfo[context.zoomValue].color, limit);
							}
							context.zoomValue++;
							continue;
						}

						// metafile blips: deflated, given a placeable header before the data
						int len2 = 50;
						advanceRecord(context, 16, limit);

						if ((2 == blipType) & (981 == inst))
						{
							len2 += 16;
							advanceRecord(context, 16, limit);
						}
						else if ((3 == blipType) & (535 == inst))
						{
							len2 += 16;
							advanceRecord(context, 16, limit);
						}
						else if ((4 == blipType) & (1347 == inst))
						{
							len2 += 16;
							advanceRecord(context, 16, limit);
						}

						shape.kind = readLeInt(context.tailBytes, context.heightValue);
						advanceRecord(context, 4, limit);

						shape.bounds.x = readLeInt(context.tailBytes, context.heightValue);
						advanceRecord(context, 4, limit);
						shape.bounds.y = readLeInt(context.tailBytes, context.heightValue);
						advanceRecord(context, 4, limit);
						shape.bounds.width = readLeInt(context.tailBytes, context.heightValue);
						advanceRecord(context, 4, limit);
						shape.bounds.height = readLeInt(context.tailBytes, context.heightValue);
						advanceRecord(context, 4, limit);

						shape.offset.x = readLeInt(context.tailBytes, context.heightValue);
						advanceRecord(context, 4, limit);
						shape.offset.y = readLeInt(context.tailBytes, context.heightValue);
						advanceRecord(context, 4, limit);

						shape.length = readLeInt(context.tailBytes, context.heightValue);
						advanceRecord(context, 4, limit);

						shape.flagA = (byte) (context.tailBytes[context.heightValue] & 0xff);
						advanceRecord(context, 1, limit);
						shape.flagB = (byte) (context.tailBytes[context.heightValue] & 0xff);
						advanceRecord(context, 1, limit);

						byte[] datatmp = new byte[strmlen - len2];
						int dataLength = strmlen - len2;
						for (int zz = 0; zz < dataLength; zz++)
						{
							datatmp[zz] = context.tailBytes[context.heightValue];
							advanceRecord(context, 1, limit);
						}

						inflatedLength[0] = shape.length;
						byte[] inflated = pdfflate.pdf_decomp_flate_stream(datatmp, inflatedLength);

						context.rowsInfo[context.zoomValue].data = new byte[inflatedLength[0] + 22];

						if (2 == blipType)
						{
							context.rowsInfo[context.zoomValue].data[0] = (byte) (0x20);
							context.rowsInfo[context.zoomValue].data[1] = (byte) (0x45);
							context.rowsInfo[context.zoomValue].data[2] = (byte) (0x4D);
							context.rowsInfo[context.zoomValue].data[3] = (byte) (0x46);
						}
						else
						{
							context.rowsInfo[context.zoomValue].data[0] = (byte) (0xD7);
							context.rowsInfo[context.zoomValue].data[1] = (byte) (0xCD);
							context.rowsInfo[context.zoomValue].data[2] = (byte) (0xC6);
							context.rowsInfo[context.zoomValue].data[3] = (byte) (0x9A);
						}

						context.rowsInfo[context.zoomValue].data[4] = (byte) (0);
						context.rowsInfo[context.zoomValue].data[5] = (byte) (0);

						context.rowsInfo[context.zoomValue].data[6] = (byte) (shape.bounds.x & 0xff);
						context.rowsInfo[context.zoomValue].data[7] = (byte) ((shape.bounds.x >>
							8) & 0xff);
						context.rowsInfo[context.zoomValue].data[8] = (byte) (shape.bounds.y & 0xff);
						context.rowsInfo[context.zoomValue].data[9] = (byte) ((shape.bounds.y >>
							8) & 0xff);
						context.rowsInfo[context.zoomValue].data[10] = (byte) (shape.bounds.width &
							0xff);
						context.rowsInfo[context.zoomValue].data[11] = (byte) ((shape.bounds.
							width >> 8) & 0xff);
						context.rowsInfo[context.zoomValue].data[12] = (byte) (shape.bounds.height &
							0xff);
						context.rowsInfo[context.zoomValue].data[13] = (byte) ((shape.bounds.height >>
							8) & 0xff);

						context.rowsInfo[context.zoomValue].data[14] = (byte) (shape.offset.x & 0xff);
						context.rowsInfo[context.zoomValue].data[15] = (byte) ((shape.offset.x >>
							8) & 0xff);

						for (int mm = 16; mm < 22; mm++)
						{
							context.rowsInfo[context.zoomValue].data[mm] = (byte) (0);
						}

						System.arraycopy(inflated, 0, context.rowsInfo[context.zoomValue].data, 22,
							inflatedLength[0]);
						context.rowsInfo[context.zoomValue].color = 22 + inflatedLength[0];
						context.zoomValue++;
						continue;
					}

					if (context.heightValue + strmlen < limit[0])
					{
						advanceRecord(context, 4, limit);
						ii = advanceRecord(context, strmlen, limit);
						continue;
					}
					context.heightValue = limit[0];
					continue;
			}
		}

		context.countU = ctfrm;

		return ii;
	}

}
