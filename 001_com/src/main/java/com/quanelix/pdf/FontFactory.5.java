package com.quanelix.pdf;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.docext;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

final class FontFactory
{
	static int defaultScale = 2;
	static int baseline = 0;
	static int defaultAlpha = 100;
	static int defaultSize = 62;
	static byte[] scratchBuffer2 = null;

	static int bufferLimit = 7000;

	/*
	*     Runs the list of content stream operators against the graphics state.
	*     When flg is set, the saved states left on the stack are released at the end.
	*
	*******************************************************************/
	static int executeOperators(GraphicsState gState, GraphicObject[] aValues, int vcnt, GraphicsState[] data, boolean flg)
	{
		int return_int = 0;
		int stackCnt = 1;

		for (int cnt = 0; cnt < vcnt; cnt++)
		{
			if (aValues[cnt] == null || aValues[cnt].opcode == 0)
				continue;
			if (return_int == -69)
				return -69;

			switch (aValues[cnt].opcode)
			{
			case 1:
				if (gState.fillPatternIndex == 0)
				{
					paintPath(gState, 3, 1);
					break;
				}
				return_int = tilePattern(gState, aValues, cnt);
				break;

			case 2:
				if (gState.fillPatternIndex != 0)
				{
					if (gState.fillPatternIndex > 0 && (aValues[gState.fillPatternIndex].operand instanceof PathData))
					{
						drawShape(gState, aValues[gState.fillPatternIndex], false);
						gState.pathState = 2;
						paintPath(gState, 2, 0);
						break;
					}
					tilePattern(gState, aValues, cnt);

					if (isSvgOutput(gState))
					{
						gState.pathMode = 2;

						if (gState.flatness == 0.0)
							gState.flatness = 10.0;

						pdf_svg.applyGraphicsState(gState);
						gState.svgStream.setBegin_path(0);
						pdf_svg.paintPath(gState.svgStream, null, true);
						gState.pathMode = 0;
						gState.pathState = 0;
						gState.pendingClip = 0;
					}
					else
						gState.pathState = 1;

					paintPath(gState, 2, 0);
					break;
				}
				paintPath(gState, 3, 0);
				break;

			case 3:
				if (gState.fillPatternIndex == 0)
				{
					paintPath(gState, 5, 1);
					break;
				}
				if (gState.fillPatternIndex > 0)
				{
					tilePattern(gState, aValues, cnt);
					paintPath(gState, 2, 1);
					break;
				}
				paintPath(gState, 2, 1);
				break;

			case 4:
			{
				if (gState.fillPatternIndex == 0)
				{
					paintPath(gState, 5, 0);
					break;
				}
				if (gState.fillPatternIndex < 0)
				{
					paintPath(gState, 2, 0);
					break;
				}
				int sh_obj_cnt = gState.fillPatternIndex - 1;

				tilePattern(gState, aValues, cnt);

				/* the rectangle may also sit just before this operator */
				if (aValues[sh_obj_cnt].opcode != 43)
					sh_obj_cnt = cnt - 1;
				if (aValues[sh_obj_cnt] != null && aValues[sh_obj_cnt].opcode == 43)
				{
					drawRectPath(gState, aValues[sh_obj_cnt].x1, aValues[sh_obj_cnt].y1, aValues[sh_obj_cnt].x2, aValues[sh_obj_cnt].y2);

					gState.currentX = aValues[sh_obj_cnt].x1;
					gState.currentY = aValues[sh_obj_cnt].y1;
					gState.pathState = 1;
					paintPath(gState, 2, 0);
				}
				break;
			}

			/* begin text */
			case 8:
				resetMatrix(gState);
				gState.inTextObject = 1;
				gState.textState.matrixChanged = 1;
				break;

			case 10:
				appendCurve(gState, gState.currentX, gState.currentY,
					aValues[cnt].x1,
					aValues[cnt].y1,
					aValues[cnt].x2,
					aValues[cnt].y2,
					aValues[cnt].x3,
					aValues[cnt].y3);

				gState.currentX = aValues[cnt].x3;
				gState.currentY = aValues[cnt].y3;
				break;

			/* concatenate matrix */
			case 11:
				applyMatrixToState(gState, aValues[cnt].x2, aValues[cnt].y2, aValues[cnt].x3, aValues[cnt].y3, aValues[cnt].x1, aValues[cnt].y1);

				if (gState.debug)
				{
					System.out.println(" cm " + aValues[cnt].x2 + ", " + aValues[cnt].y2 + ", " +
						aValues[cnt].x3 + ", " + aValues[cnt].y3 + ", " +
						aValues[cnt].x1 + ", " + aValues[cnt].y1);
				}
				break;

			case 14:
				if ((int) aValues[cnt].x1 == 0)
					gState.dashMode = 0;
				else if ((int) aValues[cnt].x2 > 1)
					gState.dashMode = 1;
				else
					gState.dashMode = 2;
				break;

			case 15:
				gState.lineWidth = aValues[cnt].x1;
				break;

			case 17:
				if (aValues[cnt].operand != null)
				{
					setupXFormImage(gState, (ContentStream) aValues[cnt].operand);
					break;
				}
				if (gState.fillPatternIndex != 0)
				{
					if (gState.fillPatternIndex > 0 && (aValues[gState.fillPatternIndex].operand instanceof PathData))
					{
						drawShape(gState, aValues[gState.fillPatternIndex], true);
						break;
					}
					return_int = tilePattern(gState, aValues, cnt);
				}
				break;

			/* end text */
			case 21:
				if (gState.textRenderMode == 7)
					applyClip(gState, 1);
				gState.inTextObject = 0;
				break;

			case 23:
			case 24:
				if (gState.xObjectIndex > 1)
				{
					setupXFormImage(gState, (ContentStream) aValues[gState.xObjectIndex].operand);
					break;
				}
				if (gState.fillPatternIndex == 0)
				{
					paintPath(gState, 4, 1);
					break;
				}
				if (gState.fillPatternIndex > 0)
				{
					if (gState.fillPatternIndex > 0 && (aValues[gState.fillPatternIndex].operand instanceof PathData))
					{
						drawShape(gState, aValues[gState.fillPatternIndex], true);
						break;
					}
					return_int = tilePattern(gState, aValues, cnt);
				}
				break;

			case 25:
				if (gState.fillPatternIndex == 0)
				{
					paintPath(gState, 1, 0);
					break;
				}
				if (gState.fillPatternIndex > 0 && (aValues[gState.fillPatternIndex].operand instanceof PathData))
				{
					drawShape(gState, aValues[gState.fillPatternIndex], true);
					break;
				}
				gState.fillPatternIndex = tilePattern(gState, aValues, cnt);
				break;

			/* gray fill color */
			case 26:
				gState.fillPatternIndex = 0;
				gState.fillRed = (int) (aValues[cnt].x1 * 255.0);
				gState.fillGreen = (int) (aValues[cnt].x1 * 255.0);
				gState.fillBlue = (int) (aValues[cnt].x1 * 255.0);
				break;

			/* gray stroke color */
			case 27:
				gState.strokePatternIndex = 0;
				gState.strokeRed = (int) (aValues[cnt].x1 * 255.0);
				gState.strokeGreen = (int) (aValues[cnt].x1 * 255.0);
				gState.strokeBlue = (int) (aValues[cnt].x1 * 255.0);
				break;

			case 28:
				if (aValues[cnt].operand != null)
					gState.xObjectIndex = cnt;
				break;

			/* close the subpath back to its start point */
			case 29:
				if (gState.pathState == 1)
					lineTo(gState, gState.pathStartX, gState.pathStartY);
				gState.currentX = gState.pathStartX;
				gState.currentY = gState.pathStartY;
				break;

			case 32:
				gState.lineJoin = (int) aValues[cnt].x1;
				break;

			case 33:
				gState.lineCap = (int) aValues[cnt].x1;
				break;

			case 36:
				lineTo(gState, aValues[cnt].x1, aValues[cnt].y1);
				gState.currentX = aValues[cnt].x1;
				gState.currentY = aValues[cnt].y1;
				break;

			case 37:
				gState.currentX = aValues[cnt].x1;
				gState.currentY = aValues[cnt].y1;
				moveTo(gState);
				break;

			case 40:
				endPath(gState);
				break;

			/* push this state on to the stack */
			case 41:
				stackCnt = pushState(gState, data, stackCnt);
				break;

			/* pop the last state from the stack */
			case 42:
				stackCnt = popState(gState, data, stackCnt);
				break;

			/* rectangle */
			case 43:
				drawRectPath(gState, aValues[cnt].x1, aValues[cnt].y1, aValues[cnt].x2, aValues[cnt].y2);
				gState.currentX = aValues[cnt].x1;
				gState.currentY = aValues[cnt].y1;
				break;

			case 44:
			case 48:
				gState.fillPatternIndex = 0;
				gState.fillRed = (int) aValues[cnt].x2;
				gState.fillGreen = (int) aValues[cnt].y2;
				gState.fillBlue = (int) aValues[cnt].x3;

				if (aValues[cnt].operand == null)
				{
					gState.patternStream = (ContentStream) null;
					break;
				}
				gState.patternStream = (ContentStream) aValues[cnt].operand;
				J2C.pdfFree(gState.patternStream.data);
				J2C.pdfFree(gState.patternStream);
				break;

			case 51:
				if (aValues[cnt].operand != null)
				{
					gState.strokePatternIndex = cnt;
					break;
				}
				gState.strokeRed = (int) aValues[cnt].x2;
				gState.strokeGreen = (int) aValues[cnt].y2;
				gState.strokeBlue = (int) aValues[cnt].x3;
				if (aValues[cnt].operand == null)
					gState.patternStream = (ContentStream) null;
				// falls through
			case 45:
			case 49:
				gState.strokePatternIndex = 0;
				gState.strokeRed = (int) aValues[cnt].x2;
				gState.strokeGreen = (int) aValues[cnt].y2;
				gState.strokeBlue = (int) aValues[cnt].x3;
				break;

			case 46:
				paintPath(gState, 2, 1);
				break;

			case 47:
				if (gState.strokePatternIndex > 0)
				{
					if (gState.fillPatternIndex > 0 && (aValues[gState.fillPatternIndex].operand instanceof PathData))
					{
						drawShape(gState, aValues[gState.strokePatternIndex], false);
						paintPath(gState, 2, 0);
					}
					break;
				}
				paintPath(gState, 2, 0);
				break;

			case 50:
				if (aValues[cnt].operand != null)
				{
					gState.fillPatternIndex = cnt;
					break;
				}
				gState.fillPatternIndex = 0;
				gState.fillRed = (int) aValues[cnt].x2;
				gState.fillGreen = (int) aValues[cnt].y2;
				gState.fillBlue = (int) aValues[cnt].x3;
				if (aValues[cnt].operand == null)
					gState.patternStream = (ContentStream) null;
				break;

			/* character spacing */
			case 52:
				gState.charSpacing = aValues[cnt].x1;
				break;

			/* move text */
			case 53:
				gState.currentX += aValues[cnt].x1;
				gState.currentY += aValues[cnt].y1;
				gState.textOffsetX = 0.0;
				gState.textOffsetY = 0.0;
				break;

			/* move text and set leading */
			case 54:
				gState.currentX += aValues[cnt].x1;
				gState.currentY += aValues[cnt].y1;
				gState.textOffsetX = 0.0;
				gState.textOffsetY = 0.0;
				gState.leading = -aValues[cnt].y1;
				break;

			/* font */
			case 55:
				resetState(gState);
				gState.textState.matrixChanged = 1;
				if (aValues[cnt].operand != null)
					setFontState(gState, (PdfDecoder) aValues[cnt].operand);
				break;

			/* show string */
			case 56:
				if (aValues[cnt].operand != null)
					showText(gState, aValues[cnt], (byte[]) aValues[cnt].operand);
				break;

			/* show string array */
			case 57:
				if (aValues[cnt].operand != null)
					showTextWithAdjustments(gState, aValues[cnt], (byte[]) aValues[cnt].operand);
				break;

			case 58:
				gState.leading = aValues[cnt].x1;
				break;

			/* text matrix */
			case 59:
				gState.textMatrixA = aValues[cnt].x2;
				gState.textMatrixB = aValues[cnt].y2;
				gState.textMatrixC = aValues[cnt].x3;
				gState.textMatrixD = aValues[cnt].y3;
				gState.textMatrixE = aValues[cnt].x1;
				gState.textMatrixF = aValues[cnt].y1;
				gState.currentX = 0.0;
				gState.currentY = 0.0;
				gState.textOffsetX = 0.0;
				gState.textOffsetY = 0.0;
				gState.textState.matrixChanged = 1;
				break;

			case 60:
				gState.textRenderMode = (int) aValues[cnt].x1;
				break;

			case 61:
				gState.textRise = aValues[cnt].x1;
				break;

			/* word spacing */
			case 62:
				gState.wordSpacing = aValues[cnt].x1;
				break;

			case 63:
				gState.horizontalScaling = aValues[cnt].x1;
				gState.textState.matrixChanged = 1;
				break;

			/* next line */
			case 64:
				gState.currentY -= gState.leading;
				gState.textOffsetX = 0.0;
				gState.textOffsetY = 0.0;
				break;

			case 65:
				appendCurve(gState, gState.currentX, gState.currentY,
					aValues[cnt].x1,
					aValues[cnt].y1,
					aValues[cnt].x2,
					aValues[cnt].y2,
					aValues[cnt].x2,
					aValues[cnt].y2);

				gState.currentX = aValues[cnt].x2;
				gState.currentY = aValues[cnt].y2;
				break;

			case 66:
				gState.flatness = aValues[cnt].x1;
				break;

			case 67:
				if (cnt + 1 < aValues.length && aValues[cnt + 1] != null && aValues[cnt + 1].opcode != 23)
					applyClip(gState, 1);
				gState.pendingClip = 0;
				break;

			case 68:
				applyClip(gState, 0);
				gState.pendingClip = 0;
				endPath(gState);
				break;

			case 69:
				appendCurve(gState, gState.currentX, gState.currentY,
					gState.currentX,
					gState.currentY,
					aValues[cnt].x2,
					aValues[cnt].y2,
					aValues[cnt].x3,
					aValues[cnt].y3);

				gState.currentX = aValues[cnt].x3;
				gState.currentY = aValues[cnt].y3;
				break;

			/* next line and show string */
			case 70:
				if (aValues[cnt].operand != null)
				{
					gState.currentX += 0.0;
					gState.currentY -= gState.leading;
					gState.textOffsetX = 0.0;
					gState.textOffsetY = 0.0;
					showText(gState, aValues[cnt], (byte[]) aValues[cnt].operand);
				}
				break;

			/* set spacing, next line and show string */
			case 71:
				if (aValues[cnt].operand != null)
				{
					gState.currentY -= gState.leading;
					gState.textOffsetX = 0.0;
					gState.textOffsetY = 0.0;
					gState.wordSpacing = ((PdfDQInfo) aValues[cnt].operand).wordSpacing;
					gState.charSpacing = ((PdfDQInfo) aValues[cnt].operand).charSpacing;
					showText(gState, aValues[cnt], ((PdfDQInfo) aValues[cnt].operand).text);
				}
				break;

			case 72:
				gState.fillOpacity = aValues[cnt].x1;
				if (gState.fillOpacity > 1.0 && gState.fillOpacity != 2.0)
					gState.fillOpacity = 1.0;
				break;

			case 73:
				gState.strokeOpacity = aValues[cnt].x1;
				break;

			case 74:
				if (aValues[cnt].x2 > 0.0)
				{
					drawRectPath(gState, aValues[cnt].x2,
						aValues[cnt].y2,
						aValues[cnt].x3 - aValues[cnt].x2,
						aValues[cnt].y3 - aValues[cnt].y2);

					gState.currentX = aValues[cnt].x2;
					gState.currentY = aValues[cnt].y2;
					paintPath(gState, 4, 1);
					break;
				}
				drawShape(gState, aValues[cnt], true);
				break;

			/* blend mode */
			case 75:
				gState.blendMode = (int) aValues[cnt].x1;
				if (isSvgOutput(gState))
					gState.svgStream.setBlendmode(gState.blendMode);
				break;

			/* pattern marker: jump to the pattern's own index */
			case 98:
			{
				gState.fillPatternIndex = cnt;
				long target = Math.round(aValues[cnt].x2);
				if (target > cnt)
					cnt = (int) Math.min(target, (long) vcnt);
				break;
			}

			case 99:
				if (stackCnt > 1)
					stackCnt = popState(gState, data, stackCnt);
				break;

			case 100:
				if (gState.svgStream != null)
					docext.writeCTM(gState.svgStream, gState.scaleX, gState.scaleY, gState.offsetX, gState.offsetY, gState.ctmA,
						gState.ctmB, gState.ctmC, gState.ctmD, gState.ctmE, gState.ctmF);
				break;

			case 103:
				gState.fillPatternIndex = -1;
				break;

			default:
				break;
			}
		}

		if (gState.autoStroke && gState.pathState == 1)
			paintPath(gState, 4, 1);

		if (isSvgOutput(gState) && gState.pathState == 1)
			endPath(gState);

		if (flg)
		{
			while (stackCnt > 0)
			{
				resetClip(data[stackCnt - 1]);
				J2C.pdfFree(data[stackCnt--]);
			}
		}
		return 0;
	}

	/*
	*     The character is located in the private area
	*		F000-F0FF  if so we remove the offset
	*
	***********************************************************************/
	public static int stripSymbolOffset(int chs)
	{
		if (chs >= 0xF000 && chs <= 0xF0FF)
			chs -= 0xF000;
		return chs;
	}

	/*
	*     Find the current font in the cache list;
	*		if present reuse its glyph set,
	*	  else load the font and append a new cache entry
	*
	*******************************************************************/
	final static int cacheGlyphs(GraphicsState gState, double a, double b)
	{
		CMapEncoding newtool;
		CMapEncoding prev_guys = gState.textState.glyphCache;
		if (gState.textState.glyphCache == null)
		{
			gState.textState.glyphCache = newTextBuffer();
			if (gState.textState.glyphCache == null)
				return -1;

			newtool = gState.textState.glyphCache;
			newtool.next = null;
		}
		else
		{
			for (newtool = gState.textState.glyphCache; newtool != null; newtool = newtool.next)
			{
				prev_guys = newtool;

				String tString = PDFCommon.newStringNull(newtool.fontName);
				int size_1 = J2C.strlen(gState.fontName);
				int size_2 = J2C.strlen(tString);

				boolean has_match = ((gState.fontSize == newtool.fontSize) &&
					(size_1 == size_2)) &&
					(!J2C.pdfCompareStringsCount(
						gState.fontName, 0, -1,
						tString,
						size_2));

				J2C.pdfFree(tString);
				if (has_match)
				{
					gState.glyphSet = newtool.glyphSet;
					if (gState.fontType == 0)
					{
						TrueTypeLoader.setupTransform(gState, gState.glyphSet, a, b);
					}
					else
					{
						FontParser.setCharMetrics(gState, gState.glyphSet, a, b);
					}
					return 0;
				}
			}

			prev_guys.next = newTextBuffer();
			if (prev_guys.next == null)
			{
				return 0;
			}
			newtool = prev_guys.next;
		}

		int len = J2C.strlen(gState.fontName);
		newtool.fontName = J2C.newByteArray(len + 1);
		for (int cnt = 0; cnt < len; cnt++)
			newtool.fontName[cnt] = gState.fontName[cnt];
		newtool.fontSize = gState.fontSize;
		newtool.fontType = gState.fontType;
		if (gState.fontType == 0)
		{
			newtool.glyphSet = TrueTypeLoader.loadFont(gState, (int) a, (int) b);
		}
		else if (gState.fontType == 1 || gState.fontType == 4)
		{
			newtool.glyphSet = FontParser.loadFontData(gState, (int) a, (int) b);
		}
		if (newtool.glyphSet == null)
		{
			newtool.fontName[0] = 0;
			gState.currentFont = null;
			return -1;
		}
		gState.glyphSet = newtool.glyphSet;
		return 0;
	}

	/*
	*     Transform this point from text space to graphics space
	*
	*******************************************************************/
	final static PdfPoint transformPoint(PDF_MATRIX gfx_pm, double x, double y)
	{
		double qx = (gfx_pm.a * x) + (gfx_pm.c * y) + gfx_pm.e;
		double qy = (gfx_pm.b * x) + (gfx_pm.d * y) + gfx_pm.f;

		PdfPoint result = pdfparse.newPDF_POINT();
		result.x = qx;
		result.y = qy;

		return result;
	}

	static double min(double a, double b)
	{
		return ((a < b) ? a : b);
	}

	static double max(double a, double b)
	{
		return ((a > b) ? a : b);
	}

	static int min(int a, int b)
	{
		return ((a < b) ? a : b);
	}

	static int max(int a, int b)
	{
		return ((a > b) ? a : b);
	}

	/*
	*     Transform this box from text space to graphics space
	*		then return the bounding rectangle of its corners
	*
	*******************************************************************/
	final static PDF_BBOX transformBox(PDF_MATRIX gfx_pm, PDF_BBOX fp_ch_box)
	{
		PdfPoint lt, lb, rt, rb;
		PDF_BBOX byt_box;

		byt_box = pdfparse.newPDF_BBOX();
		lt = transformPoint(gfx_pm, fp_ch_box.x1, fp_ch_box.y1);
		lb = transformPoint(gfx_pm, fp_ch_box.x1, fp_ch_box.y2);
		rb = transformPoint(gfx_pm, fp_ch_box.x2, fp_ch_box.y2);
		rt = transformPoint(gfx_pm, fp_ch_box.x2, fp_ch_box.y1);

		/*   Left area x1 */
		byt_box.x1 = min(lt.x, lb.x);
		byt_box.x1 = min(byt_box.x1, rb.x);
		byt_box.x1 = min(byt_box.x1, rt.x);

		/*   Bottom area  y1 */
		byt_box.y1 = min(lt.y, lb.y);
		byt_box.y1 = min(byt_box.y1, rb.y);
		byt_box.y1 = min(byt_box.y1, rt.y);

		/*   Right area  x2 */
		byt_box.x2 = max(lt.x, lb.x);
		byt_box.x2 = max(byt_box.x2, rb.x);
		byt_box.x2 = max(byt_box.x2, rt.x);

		/*   Top area  y2 */
		byt_box.y2 = max(lt.y, lb.y);
		byt_box.y2 = max(byt_box.y2, rb.y);
		byt_box.y2 = max(byt_box.y2, rt.y);

		J2C.pdfFree(lt);
		J2C.pdfFree(lb);
		J2C.pdfFree(rb);
		J2C.pdfFree(rt);

		return byt_box;
	}

	/*
	*     Make sure a path has been begun and
	*   remember its starting point
	*
	*****************************************************************/
	final static void startPathIfNeeded(GraphicsState gState)
	{
		if (gState.pathState == 1)
			return;

		if (isSvgOutput(gState))
		{
			gState.svgStream.setLineCap(gState.lineCap);
			gState.svgStream.setLineJoin(gState.lineJoin);

			pdf_svg.beginPath(gState.svgStream);
			gState.pathState = 1;
			gState.pathStartX = gState.currentX;
			gState.pathStartY = gState.currentY;
			return;
		}

		beginPath(gState);

		gState.pathMode = 0;
		gState.pathState = 1;
		gState.pathStartX = gState.currentX;
		gState.pathStartY = gState.currentY;
	}

	static int prepareAndExecute(GraphicsState gState, GraphicObject[] aValues, int vcnt, GraphicsState[] data, boolean flg)
	{
		int return_int = 0;
		setAntialiasing(gState, true);

		return_int = executeOperators(gState, aValues, vcnt, data, flg);

		return return_int;
	}

	/*
	*     Draws a single character at (ar, at) and returns its advance.
	*		Spaces and control characters are skipped.
	*
	*******************************************************************/
	static double drawChar(GraphicsState gState, int chr, double rxpos, double ar, double at)
	{
		int cwidth = 0;
		char xChrArry[] = new char[1];
		xChrArry[0] = (char) chr;

		if (chr != 32 && ((chr & 0xFFFF) > 19) && (chr != 31))
		{
			cwidth = (int) measureChar(gState, (char) chr);
			if (gState.fontSimulation == 1)
			{
				if (rxpos == 0)
					rxpos = cwidth / 2;
			}
			else if (rxpos == 0)
				rxpos = cwidth;

			if (isSvgOutput(gState))
			{
				byte ses[] = new byte[4];
				ses[1] = (byte) ((chr >> 8) & 255);
				ses[0] = (byte) (chr & 255);
				if (rxpos < 0)
					rxpos = (-1) * rxpos;
				if ((int) (ar + 0.4) > (int) ar)
					rxpos = rxpos - 1;
				if (cwidth == 0)
					cwidth = (int) rxpos;
				pdf_svg.drawGlyph(gState, ar, at, ses, false, rxpos, cwidth);
				return rxpos;
			}

			if (cwidth == 0)
			{
				if (gState.fontSimulation == 1)
				{
					gState.glyphCanvas.graphics.drawChars(xChrArry, 0, 1, 20, (gState.pointSize << 1) + 20);
					renderGlyphShadow(gState, rxpos, gState.pointSize, (int) ar, (int) at, cwidth);
				}
				else
					gState.graphics.drawChars(xChrArry, 0, 1, (int) ar, (int) at);

				return (rxpos);
			}

			/* GlyphVector create path for glyph*/
			GlyphVector gv = gState.textState.font.createGlyphVector(gState.fontRenderContext, xChrArry);

			if (rxpos < 0)
				rxpos = (-1) * rxpos;

			if ((int) (ar + 0.4) > (int) ar)
				rxpos = rxpos - 1;

			if (gState.fontSimulation == 1)
			{
				if (rxpos > cwidth / 2)
					rxpos = cwidth / 2;
			}
			else if (rxpos > cwidth)
				rxpos = cwidth;

			AffineTransform pgvt;
			if (gState.rotation == 90.0 || gState.rotation == -90.0 ||
				gState.rotation == 270.0 || gState.rotation == -270.0)
			{
				if (gState.fontSimulation == 1)
					pgvt = new AffineTransform(0.5, 0.0, 0.0, rxpos / cwidth, 0.0, 0.0);
				else
					pgvt = new AffineTransform(1.0, 0.0, 0.0, rxpos / cwidth, 0.0, 0.0);
			}
			else if (gState.rotation == 0.0)
			{
				double q = rxpos / cwidth;

				if (gState.fontSimulation == 1)
					pgvt = new AffineTransform(q, 0.0, 0.0, 0.5, 0.0, 0.0);
				else if (gState.textRenderMode == 7)
					pgvt = new AffineTransform(q, 0.0, 0.0, 1.0, ar, at);
				else
					pgvt = new AffineTransform(q, 0.0, 0.0, 1.0, 0.0, 0.0);
			}
			else
				pgvt = new AffineTransform(1f, 0f, 0f, 1f, 0f, 0f);

			gv.setGlyphTransform(0, pgvt);

			/* rendering modes for character glyph display */
			if (gState.textRenderMode == 7)
			{
				Shape spx = gv.getOutline();
				gState.clipPath.append(spx, false);
			}
			else if (gState.textRenderMode == 1)
			{
				Graphics2D g2d = (Graphics2D) gState.graphics.create();
				Shape spx = gv.getOutline();
				g2d.translate(ar, at);
				g2d.setStroke(new BasicStroke(1f));
				g2d.draw(spx);
			}
			else if (gState.textRenderMode == 2)
			{
				Graphics2D g2d = (Graphics2D) gState.graphics.create();
				Shape spx = gv.getOutline();
				g2d.translate(ar, at);
				g2d.fill(spx);
				g2d.setStroke(new BasicStroke(1f));
				g2d.draw(spx);
			}
			else if (gState.textRenderMode != 3)
			{
				/* mode 3 is invisible text */
				gState.graphics.drawGlyphVector(gv, (int) (ar + 0.4), (int) at);
			}
			return (rxpos);
		}

		return (rxpos);
	}

	final static double measureChar(GraphicsState gState, char chr)
	{
		gState.charBuffer[0] = chr;
		gState.charBuffer[1] = '\0';
		Rectangle2D r2d;

		try
		{
			r2d = gState.textState.font.getStringBounds(gState.charBuffer, 0, 1, gState.fontRenderContext);
		}
		catch (Throwable t)
		{
			return 0;
		}

		if (gState.rotation != 90.0 && gState.rotation != -90.0)
			return (int) r2d.getWidth();

		double w = r2d.getWidth();
		if (w < 0)
			w = -w;
		return w;
	}
}
