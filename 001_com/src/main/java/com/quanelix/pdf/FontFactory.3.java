package com.quanelix.pdf;

import com.quanelix.j2common.J2C;

final class FontFactory {
   /**
    * These statics are shared by every call. baseline only counts glyphs, and defaultScale divides
    * half-width glyphs.
    */
   static int defaultScale = 2;
   static int baseline = 0;
   static int defaultAlpha = 100;
   static int defaultSize = 62;
   static PdfDecoder cachedFont = null;
   static byte[] pendingTextBuffer = null;
   static byte[] scratchBuffer = null;
   static byte[] scratchBuffer2 = null;

   /**
    * Shows one text string operand, glyph by glyph, and moves the text point after each one. It
    * always returns 0; a nonzero return never signals failure.
    */
   static final int showText(final GraphicsState state, final GraphicObject pageObject, final byte[] pdfData) {
      double x = (double)0.0F;
      int c = 0, lastChar = 0;
      int maxlen = -1; // if Zero length word, needs to display, but not to loop
      int fRot = 0;
      int fAdj = 0;


      // Render mode 3 is invisible text. With no output stream there is nothing to draw or record.
      if (state.renderMode == 3 && state.outStream == null) {
         return 0;
      }
      //check alpha
      if (state.alpha != (float)1.0) {
         // Full transparency skips everything, including position updates.
         if (state.alpha == 0.0) { //if 0, don't render anything
            return 0;
         }

         setAlpha(state, (float) state.alpha);
      }

      setAntialiasing(state, true);

      //reset Font if needed
      if (state.fontStatus.fontChanged != 0) {
         if (state.fontSource == null || FontFactory.loadFont(state) < 0) {
            state.loadedFont = null;
         }

         state.fontStatus.fontChanged = 0;
         if (isSvgOutput(state)) {
            if (state.svgTextOpen==1) {
               clearPendingState(state);
            }
            state.svgTextOpen=0;
            pdf_svg.closeText(state.outStream);
         }
      }

      // p2 aliases state.textPoint, so the moved point stays visible in the state after return.
      double[] p2 = state.textPoint;

      if (state.renderMode == 3 && isSvgOutput(state)) {
         return 0;
      }

      if (state.clipShape != null) { //make sure stroke color dealt with if clipping
         flushPendingDraw(state);
      }

      // Mode 7 adds the text to the clipping path, so a path must be open first.
      if (state.renderMode == 7) {
         startPathIfNeeded(state); //activate clip if set
      }

      //get x and y start position on page
      p2[0] = state.textX;
      p2[1] = state.textY;

      if (isSvgOutput(state)) {
         if (state.outStream.svgCheckOnPage()) {
            if (!isInsideClip(state, p2, 2)) {
               return 0;
            }
         }
      }

      transformPoint(state, p2, 2);

      // A true result makes every glyph below set writingMode to 91.
      boolean isText = parseTextArray(state, pdfData);

      //update position and other details for space if has changed
      if (state.writingMode != 0) {
         //text writing mode at Vertical - shift to top
         if (state.textRotation == (double)0.0) {
            // Vertical text starts at the top of the glyph cell. For example, glyphHeight 16 moves
            // the point left 8 and down by 14.
            p2[0] -= (double) (state.glyphHeight / 2);
            p2[1] += (double) (state.glyphHeight - (state.glyphHeight / 8));
         } else {//shift to left
            p2[0] -= (double) (state.glyphHeight / 3);
         }
      }

      double gap;
      // When textMatrixA is near zero (between -0.04 and 0.00001), the C and B components supply
      // the scale instead. Otherwise text rotated by 90 degrees would get a gap of about zero and
      // every glyph would advance by nothing.
      if (state.textMatrixA > (double)-0.04 && state.textMatrixA < (double)0.00001) {
         gap = (state.textMatrixC * state.ctmA) + (state.textMatrixB * state.ctmC);
      } else {
         gap = (state.textMatrixA * state.ctmA) + (state.textMatrixA * state.ctmC);
      }

      double cSpace = state.charSpacing * gap * state.fontSize;
      double wSpace = state.wordSpacing * gap * state.fontSize;

      //get scaling factor for font
      state.widthScale = ((gap * state.fontSize) / (double)1000) * state.horizontalScale;
      // Here the sign is flipped only when both values are negative. showTextWithAdjustments
      // always makes widthScale positive.
      if (state.horizontalScale < 0 && state.widthScale < 0) {
         state.widthScale *= -1;
      }

      updateClipBounds(state);

      //reset text position state
      state.collectMode = 0;
      state.bufferPos = 0;
      state.wordStart = 0;

      double[] start2 = {p2[0], p2[1]};

      while (pdfData[state.bufferPos] != ']' && c >= -1) {

         if (!state.inType3) {
            state.glyphCount = 0;
         }

         while ((c = FontFactory.nextToken(state, pdfData)) > -1) {

            double drawnWidth = 0;

            // Only the low 16 bits of the token are used as the character code.
            c = c & 65535;

            baseline += 1;

            int endpos;

            // When a Type 3 font's cmap has no entry for the single byte, the next byte is
            // appended to make a two-byte code, and then a third if that also fails. For example,
            // 0x81 followed by 0x40 gives 0x8140. The masks keep at most 16 and then 24 bits.
            if (state.fontType == 3 && state.cmap!=null && state.cmap.find(c)==-1) {
               c = ((c << 8) & 65280) | nextToken(state, pdfData);
               if (state.cmap.find(c)==-1) {
                  c = ((c << 8) & 16776960) | nextToken(state, pdfData);
               }
            }

            //skip a zero lead byte for SB3 fonts
            if (c == 0 && J2C.pdfCompareTo(new String(state.fontName).trim(), "SB3") == 0) {
               c = nextToken(state, pdfData);
            }

            endpos = c;

            if (state.cmap != null) {
               endpos = state.cmap.map(c);
            }

            // With useMappedCodes, the mapped code replaces c for drawing, extraction and
            // redaction.
            if (state.parentFont != null && state.parentFont.useMappedCodes) {
               c = endpos;
            }

            int glyphIndex;

            if (TrueTypeLoader.isSimpleFontType(state)) { //work out glyph
               if (state.loadedFont == null && state.hasEmbeddedCmap && state.encoding != null) {
                  glyphIndex = c;
               } else {
                  glyphIndex = (endpos > 0) ? endpos : c;
               }
            } else {
               glyphIndex = c;
            }

            //map codepage if necessary
            if (state.remapCodepage && state.fontType != 2) {
               if (state.parentFont == null && state.encoding != null) {
                  glyphIndex = state.encoding.map(c);
               } else {
                  glyphIndex = state.parentFont.encoding.map(glyphIndex);
               }
            }

            int currentCharIndex = 0;

            int rawWidth = lookupGlyphWidth(state, glyphIndex);
            // This records a zero width in the table before scaling. The drawn-width fallback
            // below depends on it.
            int noWidth = rawWidth == 0 ? 1 : 0;

            // The width is truncated to int after scaling. For example, 500 at 80 percent gives
            // 400.
            int nonzero = (int) (rawWidth * Math.abs(state.textScalePercent / 100.0));

            // A code 13 read straight from a raw carriage-return byte acts as a line break. The
            // point moves down by the leading, the advances reset, the point is projected again,
            // and nothing is drawn.
            if (endpos == 13 && pdfData[state.bufferPos - 1] == '\r') {
               state.textY -= state.leading;
               state.advanceX = (double) 0;
               state.advanceY = (double) 0;
               p2[0] = state.textX;
               p2[1] = state.textY;
               transformPoint(state, p2, 2);
               continue;
            }

            double shiftX = state.widthScale * nonzero;

            // The glyph is measured only when the table gives no width and no font is loaded.
            if (nonzero == 0 && state.loadedFont == null) { //get size of char

               shiftX = (double) measureChar(state, (char) endpos);

               //scale if needed
               if ((state.halfWidthFlag == 1) && (state.nativeWidthFlag != 1) && (state.textRotation == (double)0.0)) {
                  // Half-width glyphs on unrotated text are divided by defaultScale.
                  shiftX /= (double) defaultScale;
               }

               //get actual scaled width
               nonzero = (int) Math.round(shiftX / state.widthScale);

               if (nonzero < 0) {
                  nonzero *= -1;
               }
            }

            // A non-SVG output stream draws no glyph here; with flag 2 it only records the next
            // start position.
            if (state.outStream != null && !isSvgOutput(state)) {
               if ((state.outputFlags & 2) == 2) {
                  state.nextStartX = (float) p2[0]; //record next start position (shft)
                  state.nextStartY = (float) p2[1];
               }
            } else {
               drawnWidth = drawChar(state, p2[0], p2[1], c, shiftX);
            }

            //if no width, use the drawn width
            if (shiftX == 0 && (state.renderMode == 3 || noWidth != 0)) {
               shiftX = drawnWidth;
            }

            // shiftX / (1000 * widthScale) cancels the device scaling and leaves the width in
            // text-space units. For example, 500 units with horizontal scale 1 and no char spacing
            // advance 0.5.
            if (state.writingMode == 1) {
               state.advanceY -= ((state.horizontalScale * (shiftX / ((double) 1000 * state.widthScale))) + state.charSpacing);
            } else {
               if (state.horizontalScale > 0.0) {
                  // A negative horizontal scale is used by its absolute value, so the advance
                  // still grows.
                  state.advanceX += ((state.horizontalScale * (shiftX / ((double) 1000 * state.widthScale))) + state.charSpacing);
               } else {
                  state.advanceX += (-(state.horizontalScale) * (shiftX / ((double) 1000 * state.widthScale))) + state.charSpacing;
               }
            }

            if (state.textRotation == 0.0) {

               if (state.writingMode == 1) {
                  // Word spacing applies only where the mapped code is 32.
                  if (endpos == 32) {
                     p2[1] += shiftX + cSpace + wSpace;
                     state.advanceY += state.wordSpacing; //used here for space post adjust
                  } else {
                     p2[1] += shiftX + cSpace;
                  }
               } else {
                  if (endpos == 32) {
                     p2[0] += shiftX + cSpace + wSpace;
                     state.advanceX += state.wordSpacing; //used here for space post adjust

                  } else {
                     p2[0] += shiftX + cSpace;
                  }
               }

            } else {

               if (shiftX < 0) {
                  shiftX = -shiftX;
               }


               gap = shiftX * state.textScalePercent / 100;


               gap += cSpace; //character spacing

               if (endpos == 32) { //Word spacing applies to the space character (32)
                  gap += wSpace;
                  state.advanceX += state.wordSpacing; //used here for space post adjust
               }

               double morph;

               if (endpos == 32) {
                  // Displacement along the baseline in text space. For example, 500 units,
                  // horizontal scale 1 and size 12 give 6.
                  morph = ((nonzero + state.wordSpacing) * state.horizontalScale) * (state.fontSize / (double) 1000);
               } else {
                  morph = (nonzero * state.horizontalScale) * (state.fontSize / (double) 1000);
                  morph += (state.charSpacing * state.fontSize);
               }

               if (state.horizontalScale < 0.0) {
                  morph *= -1;
               }

               double txy_0 = morph;
               double txy_1 = 0;

               // Only the linear part of the text matrix applies, because this is a displacement
               // and not a position.
               morph = state.textMatrixA * txy_0 + state.textMatrixC * txy_1;
               txy_1 = state.textMatrixB * txy_0 + state.textMatrixD * txy_1;
               txy_0 = morph;

               //mapping function for given coord, rotating back to horiz.
               p2[0] += (state.ctmA * txy_0 + state.ctmC * txy_1);
               p2[1] -= (state.ctmB * txy_0 + state.ctmD * txy_1);

            }

            // Codes go to writeLigature only for raster output without redaction, outside Type 3
            // glyphs, and below glyphLimit. Code 0 is skipped here.
            if (isRasterOutput(state) && (state.outputFlags & 8) != 8) {
               if (!state.inType3) {
                  if (state.glyphCount < state.glyphLimit) {
                     int code = 0;
                     if (c >= 0) {
                        code = ((state.encoding == null) ?
                                 endpos :
                                 state.encoding.map(c));
                     }
                     if (c >= 0) {
                        if (code > 0) {
                           writeLigature(state, code);
                           updateTextPosition(state, p2);
                        }
                     }
                  }
               }
            }

            if (isText) {
               state.writingMode = 91;
            }

            // maxlen holds the start of the token just read. If a later token leaves bufferPos at
            // that same spot, the position did not advance, so the loop exits instead of repeating
            // a zero-length word forever.
            if (state.bufferPos == maxlen) { //exit current loop
               break;
            } else {
               maxlen = state.bufferPos - state.tokenLength;
            }

            // With flag 8, each glyph goes to the Redactor with its start and end points.
            if ((state.outputFlags & 8) == 8) {
               Redactor.addChar(state, (char) c, p2, start2, pageObject);
            }

            //keep start for highlights
            start2[0] = p2[0];
            start2[1] = p2[1];

         }

         if (!state.inType3 && (state.outputFlags & 2) == 2) {
            updateTextPosition(state, p2);
         }


         // Past the string's closing token. A negative position means the buffer ended.
         int q = J2C.pdfBufSize(pdfData);
         state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);
         if (state.bufferPos < 0) {
            break;
         }
         state.bufferPos = PDFCommon.skipToken(pdfData, q, state.bufferPos);
         state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);
         if (pdfData[state.bufferPos] == ')') { //ignore a final closing bracket
            state.bufferPos++;
         }

         // A negative code while collectMode is 2 ends the whole operand.
         if ((c < 0) && (state.collectMode == 2)) {
            break;
         }
      }

      J2C.pdfFree(start2);
      emptyHook(state); //empty any buffer we used

      setAntialiasing(state, false);
      if (state.alpha != 1.0) {
         setAlpha(state, (float) 1.0);
      }

      return 0;
   }//end showText

   /**
    * Shows a text array in which numbers between strings adjust the position. It always returns 0.
    */
   static final int showTextWithAdjustments(final GraphicsState state, final GraphicObject pageObject, final byte[] pdfData) {
      double x = (double)0.0F;
      double shiftX;
      int c = 0, lastChar = 0;
      int width = 0;
      int maxlen = -1; // if Zero length word, needs to display, but not to loop
      double scaledWidth = (double)0.0F;
      int fRot = 0;
      int fAdj = 0;

      boolean isFont = TrueTypeLoader.isSimpleFontType(state);

      //check alpha
      if (state.alpha != (float)1.0) {

         if (state.alpha == 0.0) { //if 0, don't render anything
            return 0;
         }

         setAlpha(state, (float) state.alpha);
      }

      setAntialiasing(state, true);

      //reset Font if needed
      if (state.fontStatus.fontChanged != 0) {
         if (state.fontSource == null || FontFactory.loadFont(state) < 0) {
            state.loadedFont = null;
         }

         state.fontStatus.fontChanged = 0;
         if (isSvgOutput(state)) {
            if (state.svgTextOpen==1) {
               clearPendingState(state);
            }
            state.svgTextOpen=0;
            pdf_svg.closeText(state.outStream);
         }
      }

      double[] txtPtr = state.textOrigin;
      double[] p2 = state.textPoint;

      if (state.renderMode == 3) {

         if (isSvgOutput(state)) {
            return 0;
         }
      }

      if (state.clipShape != null) { //make sure stroke color dealt with if clipping

         // Modes 0, 2 and 4 take the fill colour; every other mode takes the stroke colour.
         if (state.renderMode != 0 && state.renderMode != 2 && state.renderMode != 4) {
            setRgbColor(state, state.strokeRed, state.strokeGreen, state.strokeBlue);
            buildShadeRamps(state, state.strokeRed, state.strokeGreen, state.strokeBlue);

            if ((state.outputFlags & 2) == 2 && state.outStream.getFormat() != 102) {
               syncColor(state);
            }
         } else {
            setRgbColor(state, state.fillRed, state.fillGreen, state.fillBlue);
            buildShadeRamps(state, state.fillRed, state.fillGreen, state.fillBlue);

            if ((state.outputFlags & 2) == 2 && state.outStream.getFormat() != 102) {
               syncColor(state);
            }
         }

         applyFont(state);
      } else {
         // An unset stroke colour (-1) starts as black, and the highlight colour follows the
         // stroke colour.
         if ((state.outputFlags & 2) == 2 && state.outStream.getStroke_red() == -1 && state.outStream.getFormat() != 102) {
            state.outStream.setStroke_red(0);
            state.outStream.setStroke_green(0);
            state.outStream.setStroke_blue(0);
            setHighlightColor(state.outStream, state.strokeRed, state.strokeGreen, state.strokeBlue); //for highlights
         }
      }

      if (state.renderMode == 7) {
         startPathIfNeeded(state); //activate clip if set
      }

      //get x and y start position on page
      p2[0] = state.textX;
      p2[1] = state.textY;

      transformPoint(state, p2, 2);

      //rotate for vertical if needed
      if (state.writingMode >= 90) {
         fRot = 1;
      }

      if (fRot == 1) {
         // Pre-scan of the whole string. A Type 3 two-byte code from 33128 up to 33132 switches
         // writingMode to 92 and rebuilds the font; other unmapped Type 3 codes set writingMode 1.
         // bufferPos is reset to 0 later, so this scan consumes nothing.
         state.bufferPos = 0;
         while (pdfData[state.bufferPos] != ']' && c > -1) {

            while ((c = nextToken(state, pdfData)) > -1) {
               int code = c & 65535;

               if (state.fontType == 3 && state.cmap.find(code) == -1) {
                  c = ((code << 8) & 65280) | nextToken(state, pdfData);
                  if (c >= 33128 && c < 33133) {
                     state.writingMode = 92;
                     createFont(state);

                     if (state.outStream == null) {
                        applyFont(state);
                     }
                     break;
                  }
                  state.writingMode = 1;
               }
            }
         }

      }

      //update position and other details for space if has changed
      if (state.writingMode != 0) {
         //text writing mode at Vertical - shift to top
         if (state.textRotation == (double)0.0) {
            p2[0] -= (double) (state.glyphHeight / 2);
            p2[1] += (double) (state.glyphHeight - (state.glyphHeight / 8));
         } else {//shift to left
            p2[0] -= (double) (state.glyphHeight / 3);
         }
      }


      double gap;
      if (state.textMatrixA > (double)-0.04 && state.textMatrixA < (double)0.00001) {
         gap = (state.textMatrixC * state.ctmA) + (state.textMatrixB * state.ctmC);
      } else {
         gap = (state.textMatrixA * state.ctmA) + (state.textMatrixA * state.ctmC);
      }

      double cSpace = state.charSpacing * gap * state.fontSize;
      double wSpace = state.wordSpacing * gap * state.fontSize;

      //get scaling factor for font
      state.widthScale = ((gap * state.fontSize) / (double)1000) * state.horizontalScale;
      if (state.widthScale < 0) {
         state.widthScale *= -1;
      }

      updateClipBounds(state);

      //reset text position state
      state.collectMode = 0;
      state.bufferPos = 0;
      state.wordStart = 0;

      double[] start2 = new double[2];

      start2[0] = p2[0];
      start2[1] = p2[1];

      //get first displacement value if string starts with shift
      if (pdfData[state.bufferPos] == '[') {

         state.bufferPos++;

         int q = J2C.pdfBufSize(pdfData);
         state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);
         if (PDFCommon.isNumberAt(pdfData, q, state.bufferPos)) {
            double adjust = PDFCommon.parseNumber(pdfData, state.bufferPos);

            if (state.textRotation == 0.0) {

               // A leading number shifts the start before any glyph. For example, adjust 120, size
               // 10, horizontal scale 1 and textMatrixA 1 move the point left by 1.2.
               shiftX = adjust * state.horizontalScale * (state.fontSize / (double) 1000);
               gap = (state.textMatrixA * shiftX) + (state.textMatrixC * (double) 0);
               p2[0] -= gap;
               state.advanceX -= (adjust * state.horizontalScale) / (double) 1000;
            } else {
               // For rotated text the adjustment is negated and mapped through the text matrix and
               // the CTM, like a glyph advance.
               shiftX = (-adjust * state.horizontalScale) * (state.fontSize / (double) 1000);

               double morph = (state.textMatrixA * shiftX) + (state.textMatrixC * (double) 0);
               double txy_1 = (state.textMatrixB * shiftX) + (state.textMatrixD * (double) 0);
               double txy_0 = morph;

               //mapping function for given coord, rotating back to horizontal
               p2[0] += (state.ctmA * txy_0 + state.ctmC * txy_1);
               p2[1] -= (state.ctmB * txy_0 + state.ctmD * txy_1);

               state.advanceX -= (adjust * state.horizontalScale) / (double) 1000;
            }

            state.bufferPos = PDFCommon.skipToken(pdfData, q, state.bufferPos);

            state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);

            //keep start for highlights
            start2[0] = p2[0];
            start2[1] = p2[1];
         }
      }

      while (pdfData[state.bufferPos] != ']' && c >= -1) {

         if (!state.inType3) {
            state.glyphCount = 0;
         }

         scaledWidth = (double)0.0F;

         while ((c = nextToken(state, pdfData)) > -1) {

            baseline += 1;

            int endpos;

            c &= 65535;

            if (state.fontType == 3 && state.cmap.find(c) == -1) {
               c = ((c << 8) & 65280) | nextToken(state, pdfData);
               if (state.cmap.find(c) == -1) {
                  c = ((c << 8) & 16776960) | nextToken(state, pdfData);
               }
            }

            endpos = c;
            //check if mapping needs changing to Unicode
            if (state.cmap != null) {
               endpos = state.cmap.map(c);
            }

            if (state.parentFont != null && state.parentFont.useMappedCodes) {
               c = endpos;
            }

            int glyphIndex;

            if (isFont) { //work out glyph
               if (state.loadedFont == null && state.hasEmbeddedCmap && state.encoding != null) {
                  glyphIndex = c;
               } else {
                  glyphIndex = (endpos > 0) ? endpos : c;
               }
            } else {
               glyphIndex = c;
            }

            //map codepage if necessary
            if (state.remapCodepage && state.fontType != 2) {
               if (state.parentFont == null && state.encoding != null) {
                  glyphIndex = state.encoding.map(c);
               } else {
                  glyphIndex = state.parentFont.encoding.map(glyphIndex);
               }

            }

            width = (int) (lookupGlyphWidth(state, glyphIndex) * Math.abs(state.textScalePercent / 100.0));

            if (endpos == 13 && pdfData[state.bufferPos - 1] == '\r') {
               state.textY -= state.leading;
               state.advanceX = (double) 0;
               state.advanceY = (double) 0;
               p2[0] = state.textX;
               p2[1] = state.textY;
               transformPoint(state, p2, 2);
               continue;
            }

            // fall back to the default glyph width
            if (width == 0 && state.defaultWidthFlag!=0 && state.loadedFont!=null && state.outStream==null) {
               width = state.defaultWidth;
            }
            if (width == 0 && state.widthTable==null){
               width = state.defaultWidth;
            }

            shiftX = state.widthScale * width;

            if (width == 0 && (state.loadedFont == null && state.widthTable == null)) { //get size of char
               shiftX = measureChar(state, (char) endpos);
               //scale if needed
               if (state.halfWidthFlag == 1 && state.nativeWidthFlag != 1 && state.textRotation == (double)0.0) {
                  shiftX /= (double) defaultScale;
               }

               //get actual scaled width
               width = (int) Math.round(shiftX / state.widthScale);

               if (width < 0) {
                  width *= -1;
               }
            }

            if (state.outStream != null && !isSvgOutput(state)) {
               if ((state.outputFlags & 2) == 2) {
                  state.nextStartX = (float) p2[0]; //record next start position (shft)
                  state.nextStartY = (float) p2[1];
               }
            } else if (isSvgOutput(state)) {
               // In SVG output, a glyph is drawn only if the page check is off or the point lies
               // inside the clip.
               if (!state.outStream.svgCheckOnPage() || isInsideClip(state, p2, 2)) {
                  scaledWidth = drawChar(state, p2[0], p2[1], c, shiftX);
               }
            } else {
               scaledWidth = drawChar(state, p2[0], p2[1], c, shiftX);
            }

            //if no width, use the drawn width
            if (shiftX == 0 && (state.fontFlags & 0x100) == 0 && state.widthTable == null) {
               shiftX = scaledWidth;
            }

            if (state.writingMode == 1) {
               state.advanceY -= ((state.horizontalScale * (shiftX / ((double) 1000 * state.widthScale))) + state.charSpacing);
            } else {
               // With a negative horizontal scale the whole term is subtracted. The width part
               // therefore still advances, while char spacing is taken away.
               if (state.horizontalScale >= 0.0F) {
                  state.advanceX += ((state.horizontalScale * (shiftX / ((double) 1000 * state.widthScale))) + state.charSpacing);
               } else {
                  state.advanceX -= ((state.horizontalScale * (shiftX / ((double) 1000 * state.widthScale))) + state.charSpacing);
               }
            }

            if (state.textRotation == (double)0.0) {

               if (state.writingMode == 1) {
                  if (endpos == 32) {
                     p2[1] += shiftX + cSpace + wSpace;
                     state.advanceY += state.wordSpacing; //used here for space post adjust
                  } else {
                     p2[1] += shiftX + cSpace;
                  }
               } else {
                  if (endpos == 32) {
                     p2[0] += shiftX + cSpace + wSpace;
                     state.advanceX += state.wordSpacing; //used here for space post adjust
                  } else {
                     p2[0] += shiftX + cSpace;
                  }
               }

            } else {

               if (shiftX < 0) {
                  shiftX = -shiftX;
               }


               gap = ((shiftX * state.textScalePercent) / 100);


               gap += cSpace; //character spacing

               if (endpos == 32) { //Word spacing applies to the space character (32)
                  gap += wSpace;
                  state.advanceX += state.wordSpacing; //used here for space post adjust
               }

               double morph;

               if (endpos == 32) {
                  morph = ((width + state.wordSpacing) * state.horizontalScale) * (state.fontSize / (double) 1000);
               } else {
                  morph = ((width * state.horizontalScale) * (state.fontSize / (double) 1000));
                  morph += (state.charSpacing * state.fontSize);
               }


               if (state.horizontalScale < 0.0) {
                  morph *= -1;
               }

               double txy_0 = morph;
               double txy_1 = 0;

               morph = state.textMatrixA * txy_0 + state.textMatrixC * txy_1;
               txy_1 = state.textMatrixB * txy_0 + state.textMatrixD * txy_1;
               txy_0 = morph;

               //mapping function for given coord, rotating back to horiz.
               p2[0] += (state.ctmA * txy_0 + state.ctmC * txy_1);
               p2[1] -= (state.ctmB * txy_0 + state.ctmD * txy_1);

            }

            if (isRasterOutput(state) && (state.outputFlags & 8) != 8) {
               if (!state.inType3) {
                  if (state.glyphCount < state.glyphLimit) {
                     int code = 0;

                     if (c >= 0) {
                        code = ((state.encoding == null) ?
                                 endpos :
                                 state.encoding.map(c));
                     }

                     if (c >= 0) {
                        // Unlike showText, a code of 0 is also passed on here.
                        writeLigature(state, code);
                        updateTextPosition(state, p2);
                     }
                  }
               }
            }

            if (fRot != 0) {
               state.writingMode = 91;
            }

            if (state.bufferPos == maxlen) { //exit current loop

               break;
            } else {
               maxlen = state.bufferPos - state.tokenLength;
            }

            if ((state.outputFlags & 8) == 8) {
               Redactor.addChar(state, (char) c, p2, start2, pageObject);
            }

            //keep start for highlights
            start2[0] = p2[0];
            start2[1] = p2[1];

         }

         if (!state.inType3 && (state.outputFlags & 2) == 2) {
            updateTextPosition(state, p2);
         }

         int q = J2C.pdfBufSize(pdfData);

         state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);
         // A number between strings is a position adjustment in thousandths of an em, scaled by
         // the text scale percent and moved against the writing direction. For example, 100 with
         // widthScale 0.012 moves the point back 1.2 units.
         if (PDFCommon.isNumberAt(pdfData, q, state.bufferPos)) {

            double d6 = PDFCommon.parseNumber(pdfData, state.bufferPos) * Math.abs(state.textScalePercent / 100.0);

            if (state.textRotation == (double)0.0) {
               p2[0] -= state.widthScale * d6;
               state.advanceX -= d6 * Math.abs(state.horizontalScale) / (double) 1000;
            } else {

               gap = ((-d6) * state.horizontalScale) * (state.fontSize / (double) 1000);
               double morph = (state.textMatrixA * gap) + (state.textMatrixC * (double) 0);
               double txy_1 = (state.textMatrixB * gap) + (state.textMatrixD * (double) 0);
               double txy_0 = morph;

               //mapping function for given coord, rotating back to horizontal
               p2[0] += (state.ctmA * txy_0 + state.ctmC * txy_1);
               p2[1] -= (state.ctmB * txy_0 + state.ctmD * txy_1);

               state.advanceX -= d6 * Math.abs(state.horizontalScale) / (double) 1000;
            }

            state.bufferPos = PDFCommon.skipToken(pdfData, q, state.bufferPos);

            state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);

            //keep start for highlights
            start2[0] = p2[0];
            start2[1] = p2[1];

         } else {
            state.bufferPos = PDFCommon.skipToken(pdfData, q, state.bufferPos);

            state.bufferPos = PDFCommon.skipWhitespace(pdfData, q, state.bufferPos);

            if (pdfData[state.bufferPos] == ')') { //ignore a final closing bracket
               state.bufferPos++;
            }

            if ((c < 0) && (state.collectMode == 2)) {
               break;
            }
         }

      }

      J2C.pdfFree(start2);
      emptyHook(state); //empty any buffer we used

      setAntialiasing(state, false);

      //reset alpha if needed
      if (state.alpha != 1.0) {
         setAlpha(state, (float) 1.0);
      }

      return 0;
   }

   /**
    * Runs a Type 3 glyph's stored operators on a cloned state with its own 20-entry state stack.
    * It always returns 0, so it never supplies a width.
    */
   static final double renderType3Glyph(final GraphicsState sourceState, final int glyphIndex) {
      int startToken;
      int endToken;
      GraphicsState[] t3State = null;
      GraphicObject[] glyphData = null;

      // Only the low byte selects the glyph procedure, so codes 256 apart share a slot. A missing
      // procedure draws nothing.
      glyphData = sourceState.type3Glyphs[(glyphIndex & 255)];
      if (glyphData == null) {
         return 0;
      }
      t3State = FontFactory.newStateArray(20);
      if (t3State == null) {
         return 0;
      }

      FontFactory.cloneInto(sourceState, t3State, 0);
      // The text matrix is scaled by the horizontal scale. When that scale is negative, only the A
      // term uses its absolute value.
      if (sourceState.horizontalScale > 0) {
         FontFactory.applyMatrixToState(t3State[0], sourceState.textMatrixA * sourceState.horizontalScale,
            sourceState.textMatrixB * sourceState.horizontalScale, sourceState.textMatrixC * sourceState.horizontalScale,
            sourceState.textMatrixD * sourceState.horizontalScale, 0, 0);
      } else {
         FontFactory.applyMatrixToState(t3State[0], sourceState.textMatrixA * -sourceState.horizontalScale,
            sourceState.textMatrixB * sourceState.horizontalScale, sourceState.textMatrixC * sourceState.horizontalScale,
            sourceState.textMatrixD * sourceState.horizontalScale, 0, 0);
      }

      // The glyph origin is the text position plus the current advance, mapped through the text
      // matrix and then the CTM. It becomes the translation of the cloned state's CTM.
      double x0 = sourceState.advanceX + sourceState.textX;
      double x1 = sourceState.advanceY + sourceState.textY;
      double morph = (sourceState.textMatrixA * x0) + (sourceState.textMatrixC * x1) + sourceState.textMatrixE;
      x1 = (sourceState.textMatrixB * x0) + (sourceState.textMatrixD * x1) + sourceState.textMatrixF;
      x0 = morph;

      t3State[0].ctmE = x0 * sourceState.ctmA + x1 * sourceState.ctmC + sourceState.ctmE;
      t3State[0].ctmF = x0 * sourceState.ctmB + x1 * sourceState.ctmD + sourceState.ctmF;

      startToken = 0;
      endToken = (int) glyphData[startToken].count;
      t3State[0].inType3 = true;
      // SVG mode is off and inType3 is set while the glyph runs. This keeps the glyph's own
      // operators from resetting glyphCount or passing codes to writeLigature.
      int svg = t3State[0].svgMode;
      t3State[0].svgMode = 0;
      prepareAndExecute(t3State[0], glyphData, endToken,
         t3State, true);
      t3State[0].svgMode = svg;
      t3State[0].inType3 = false;

      J2C.pdfFree(t3State[0]);
      J2C.pdfFree(t3State);
      return 0.0;
   }

   /**
    * Size of the state stack used by drawGlyphs.
    */
   static int bufferLimit = 7000;

   /**
    * Runs a node list on a cloned state in a stack of bufferLimit entries. Only drawState is
    * copied back to the caller.
    */
   static final void drawGlyphs(final GraphicsState state, final GraphicObject[] nodes, int endToken) {
      GraphicsState[] states = newStateArray(bufferLimit);
      if (states == null) {
         return;
      }
      cloneInto(state, states, 0);
      states[0].svgTextOpen = 0;
      prepareAndExecute(states[0], nodes, endToken, states, false);
      state.drawState = states[0].drawState;
      J2C.pdfFree(states[0]);
      J2C.pdfFree(states);
   }

}
