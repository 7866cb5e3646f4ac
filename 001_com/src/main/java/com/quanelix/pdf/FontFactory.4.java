package com.quanelix.pdf;

import com.quanelix.j2common.J2C;

import java.awt.AlphaComposite;
import java.awt.geom.GeneralPath;

/**
 * Glyph drawing, graphics-state save and restore, and tiling-pattern fill for the PDF renderer.
 * All state is passed in explicitly; the static fields are shared by every caller.
 */
final class FontFactory {

  /**
   * Scale at which glyphs are drawn into the off-screen glyph buffer. Widths that come back from
   * buffer rendering are divided by it to get page widths.
   */
  static int defaultScale = 2;

  static int baseline = 0;

  static int defaultAlpha = 100;

  static int defaultSize = 62;

  static byte[] scratchBuffer = null;

  static byte[] scratchBuffer2 = null;

  static int bufferLimit = 7000;

  static final int paintTextRun(GraphicsState state, ContentStream content) {
    double oldXScale = 1.0;
    double oldYScale = 1.0;
    if (isSvgOutput(state) && (state.pathState == 1)) {
      clearPendingState(state);
    }
    state.inTextRun = true;
    // Save stack for the run. Entry 0 is the starting state, and nested saves go above it.
    GraphicsState[] states = newStateArray(300);
    // Allocation failure is reported as -1 before any state is touched.
    if (states == null)
      return -1;

    // Text clipping on non-SVG output draws at unit scale; the original scales are restored after
    // the run.
    if (content.clipText
        && !isSvgOutput(state)
        && content.resetScale) {
      oldXScale = state.xScale;
      oldYScale = state.yScale;

      // make x scale and y scale 1
      state.xScale = 1.0;
      state.yScale = 1.0;

    }

    // initalise
    cloneInto(state, states, 0);

    states[0].pathState = 0;
    prepareAndExecute(states[0], content.operations,
        content.operationCount, states, true);

    // free states
    state.xScale = oldXScale;
    state.yScale = oldYScale;

    J2C.pdfFree(states[0]);
    J2C.pdfFree(states);

    // The clip may have left a translucent composite; the run ends with opaque SRC_OVER.
    if (content.clipText && !isSvgOutput(state)) {
      // remove text clip
      AlphaComposite comp;
      comp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) 1.0);
      state.graphics.setComposite(comp);

    }
    resetClip(state);

    return 0;
  }

  static final double showGlyph(GraphicsState state,
      double currentPosition, double currentY, int cVal, double width) {
    int[] unicodeValOut = new int[1];

    // set graphics state in case we are writing to display
    if (isSvgOutput(state)) {
      pdf_svg.applyGraphicsState(state);
      if (state.extractor != null)
        state.extractor.setpExtractStream(state.extractStream);
    }

    // Embedded fonts of type 4 and 1 are drawn by FontParser, either straight to the page
    // (renderTarget 0) or into the glyph buffer at defaultScale.
    if (((state.fontType == 4)
        || (state.fontType == 1)) && (state.embeddedFont != null)) {

      if ((state.unicodeMap != null) && !state.preferEmbeddedCodes) {
        cVal = state.unicodeMap.map(cVal);
      }

      if (state.renderTarget == 0) {

        double result = FontParser.renderGlyph(state, currentPosition, currentY,
            cVal, state.graphics, state.smoothText, width, unicodeValOut);

        // A zero width for a visible, non-space code with unicodeValOut 2 means the glyph was not
        // drawn, so it falls back to drawChar.
        if ((result == 0.0d) && (cVal != 32) && (cVal > 0)
            && (unicodeValOut[0] == 2)) {

          return drawChar(state, cVal, width, currentPosition, currentY);

        }

        state.pathState = 0;
        return result;
      }

      // The buffer draw is offset by 20 on both axes, with the baseline one scaled font height
      // down. The width is doubled to match defaultScale.
      double result = FontParser.renderGlyph(state, 20.0,
          state.fontPixelSize * defaultScale + 20, cVal, state.glyphBuffer.graphics,
          state.smoothText, width * 2.0, unicodeValOut);
      if (result < 0)
        result = -result;
      if (result == 0.0d) {

        if ((cVal != 32) && (cVal > 0) && (unicodeValOut[0] == 2)) {

          drawChar(state, cVal, width, currentPosition, currentY);
          return width;

        }

        result = width;

      }

      // normalize roundup
      if ((int) (currentPosition + 0.4) > (int) (currentPosition))
        width = width - 1;
      currentPosition = (int) (currentPosition + 0.4);
      // When no width was given, the buffer width is scaled back down. A 30-pixel buffer glyph
      // gives a width of 15.
      if (width <= 0)
        width = result / defaultScale;

      // dont draw if Tr==3 (invisible text mode)
      if (state.textRenderMode == 3)
        return width;

      if ((result != 0.0d)) {
        adjustDrawnWidth(state, width, state.fontPixelSize,
            (int) currentPosition, (int) currentY, (int) result);

        return width;
      }
    }

    PDFCommon.isSymbolicFlag(state.fontFlags);

    int glyphVal = cVal;

    if (state.encodingType != 5) {

      if (state.useUnicodeMap) {
        glyphVal = state.unicodeMap.map(cVal);
      } else if (state.encodingMap != null) {
        glyphVal = state.encodingMap.map(cVal);
      }
    }

    if ((state.fontType == 0) && (state.embeddedFont != null)) {
      if (TrueTypeRenderer.usesCidMap(state) && (state.cidMap != null)) {

        // A code that the unicode map left unchanged goes through the encoding map before the CID
        // lookup.
        if ((state.encodingMap != null) && cVal == glyphVal) {
          glyphVal = state.encodingMap.map(glyphVal);
        }
        glyphVal = state.cidMap.map(glyphVal);
      }

      if (state.renderTarget == 0) {

        double result = TrueTypeRenderer.renderGlyph(state, currentPosition,
            currentY, glyphVal, state.graphics, width);

        state.pathState = 0;
        // -1 means the TrueType glyph could not be drawn. drawChar may change fontPixelSize, so it
        // is restored afterwards.
        if (result == -1) {
          int oldStrength = state.fontPixelSize;

          result = drawChar(state, glyphVal, width, currentPosition, currentY);

          state.fontPixelSize = oldStrength;

        }

        return result;
      }

      double result = TrueTypeRenderer.renderGlyph(state,
          20.0, state.fontPixelSize * defaultScale + 20,
          glyphVal, state.glyphBuffer.graphics, width * defaultScale);

      // normalize roundup
      if ((int) (currentPosition + 0.4) > (int) (currentPosition))
        width = width - 1;
      double roundedPosition = (int) (currentPosition + 0.4);
      if (result < 0 && state.extractor.retryMode == 1) {
        // retry with the unmapped code
        result = TrueTypeRenderer.renderGlyph(state,
            20.0, state.fontPixelSize * defaultScale + 20,
            cVal, state.glyphBuffer.graphics, width * defaultScale);
      }
      // Integer division: a font pixel size of 20 gives a fallback width of 6.
      if (result < 0 && width == -1)
        width = state.fontPixelSize / 3;

      if (width <= 0 && result > 0)
        width = result / defaultScale;
      else if (width <= 0 && result < 0)
        width = state.fontPixelSize / 3;

      if (result != -1) {
        adjustDrawnWidth(state, width, state.fontPixelSize,
            (int) roundedPosition, (int) currentY, (int) result);

      } else
        width = drawChar(state, cVal, width, roundedPosition, currentY);

      return width;
    }

    if (state.fontType == 3) {

      if (state.textRenderMode != 3) {
        renderType3Glyph(state, glyphVal);
      }

      return width;

    }

    // Fonts without embedded data are drawn by drawChar after the code is remapped.
    if (state.embeddedFont == null) {
      if ((state.unicodeMap != null) && !state.preferEmbeddedCodes) {

        glyphVal = state.unicodeMap.map(cVal);

      } else if (!PDFCommon.differsAt(state.baseFontName, 0, 7, "Calibri")) {

        glyphVal = mapGlyphCode(glyphVal);

      } else if (TrueTypeRenderer.usesCidMap(state)
          && state.subsetFont && (state.cidMap == null)) {

        // fonts other than MinionPro and CourierStd use a shifted encoding
        if ((PDFCommon.differsAt(state.baseFontName, 0, 9, "MinionPro"))
            && (PDFCommon.differsAt(state.baseFontName, 0, 10, "CourierStd"))) {

          // Codes below 'a' are shifted up by 29, so 36 becomes 65. Listed codes are remapped one
          // by one, and all others are also shifted by 29.
          if (glyphVal < 'a')
            glyphVal = glyphVal + 29;

          else if (glyphVal == 277)
            glyphVal = 327;
          else if (glyphVal == 233)
            glyphVal = 221;
          else if (glyphVal == 227)
            glyphVal = 353;
          else if (glyphVal == 253)
            glyphVal = 268;
          else if (glyphVal == 268)
            glyphVal = 283;
          else if (glyphVal == 234)
            glyphVal = 253;
          else if (glyphVal == 284)
            glyphVal = 345;
          else if (glyphVal == '~')
            glyphVal = 250;
          else if (glyphVal == 254)
            glyphVal = 269;
          else if (glyphVal == 'i')
            glyphVal = 225;
          else if (glyphVal == 292)
            glyphVal = 367;
          else if (glyphVal == 226)
            glyphVal = 352;
          else if (glyphVal == 229)
            glyphVal = 382;
          else if (glyphVal == 't')
            glyphVal = 237;
          else if (glyphVal == 203)
            glyphVal = 314;
          else if (glyphVal == 'p')
            glyphVal = 233;
          else if (glyphVal == 228)
            glyphVal = 381;
          else
            glyphVal = glyphVal + 29;
        } else

          glyphVal = glyphVal + 31;

      }

      // if we are writing svg - use original code
      if (isSvgOutput(state) && (state.cidMap != null) && state.useUnicodeMap) {
        glyphVal = cVal;
      }

      return drawChar(state, glyphVal, width, currentPosition, currentY);
    }

    return width;
  }

  static int mapGlyphCode(int current) {
    switch (current) {
      case 1:
        current = ' ';
        break;

      case 4:
        current = 'A';
        break;

      case 17:
        current = 'B';
        break;

      case 18:
        current = 'C';
        break;

      case 24:
        current = 'D';
        break;

      case 28:
        current = 'E';
        break;

      case 876:
        current = '/';
        break;

      case 1081:
        current = '%';
        break;

      case 878:
        current = '-';
        break;

      case 882:
        current = '-';
        break;

      case 855:
        current = ':';
        break;

      case 1085:
        current = '+';
        break;

      case 1086:
        current = '-';
        break;

      case 923:
        current = '@';
        break;

      case 853:
        current = ',';
        break;

      case 856:
        current = '.';
        break;

      case 894:
        current = '(';
        break;

      case 895:
        current = ')';
        break;

      case 897:
        current = ']';
        break;

      case 896:
        current = '[';
        break;

      // Codes that are not listed and fall outside 1004..1013 pass through unchanged.
      default:
        // codes 1004..1013 map to the digits '0'..'9'
        if(current>1003 && current<1014){
          current = current-956;
        }
        break;
    }

    return current;
  }

  /**
   * cidMap, fontStyle, fontResources, preferEmbeddedCodes and subsetFont keep their previous
   * values. applyFont overwrites all of them.
   */
  static void clearFontState(GraphicsState state) {
    state.fontHeight = 0.0;
    state.fontKey = null;
    state.fontObjectId = 0;
    state.baseFontName = null;
    state.embeddedFont = null;
    state.embeddedLength = 0;
    state.firstChar = 0;
    state.lastChar = 0;
    state.fontWeight = 0;
    state.encodingType = 0;
    state.encodingType = 0;
    state.widths = null;
    state.fontMatrix = null;
    state.fontType = 0;
    state.fontFlags = 0;
    state.missingWidth = 0.0;
    state.toUnicode = null;
    state.encodingMap = null;
    state.descriptor = null;
    state.fixedPitch = false;
    state.useUnicodeMap = false;
    state.standardFont = false;
    state.smoothText = false;
    state.charProcCount = 0;
    state.charProcs = null;
    state.unicodeMap = null;
  }

  /**
   * Fields are assigned by reference, so the state shares the font's arrays and maps. The parent
   * is flagged so it sees the font change.
   */
  static void applyFont(GraphicsState state, PdfFontInfo font) {
    state.fontHeight = font.fontHeight;
    state.fontKey = font.fontKey;
    state.fontObjectId = font.fontObjectId;
    state.baseFontName = font.baseFontName;
    state.embeddedFont = font.embeddedFont;
    state.embeddedLength = font.embeddedLength;
    state.firstChar = font.firstChar;
    state.lastChar = font.lastChar;
    state.fontWeight = font.fontWeight;
    state.encodingType = font.encodingType;
    state.fontStyle = font.fontStyle;
    state.widths = font.widths;
    state.fontMatrix = font.fontMatrix;
    state.fontType = font.fontType;
    state.fontFlags = font.fontFlags;
    state.missingWidth = font.missingWidth;
    state.toUnicode = font.toUnicode;
    state.encodingMap = font.encodingMap;
    state.cidMap = font.cidMap;
    state.descriptor = font.descriptor;
    state.fixedPitch = font.fixedPitch;
    state.useUnicodeMap = font.useUnicodeMap;
    state.charProcCount = font.charProcCount;
    state.charProcs = font.charProcs;
    state.unicodeMap = font.unicodeMap;
    state.fontResources = font.resources;
    state.parent.fontChanged = 1;
    state.preferEmbeddedCodes = font.preferEmbeddedCodes;
    state.standardFont = font.standardFont;
    state.subsetFont = font.subset;
    state.smoothText = font.smoothText;
  }

  /**
   * Returns null if allocation fails. The symbolic flag is taken from the current font flags.
   */
  static TYPE1_FONT createType1Font(GraphicsState state) {
    TYPE1_FONT font = newType1Font();
    if (font == null) {
      return null;
    }
    font.buffer = J2C.newByteArray(100);
    font.setCoords(J2C.newDoubleArray(8));
    font.loaded = false;
    if (PDFCommon.isSymbolicFlag(state.fontFlags)) {
      font.symbolic = true;
    }
    return font;
  }

  /**
   * The state is prepared before it is cloned, so the saved copy matches what is being drawn. The
   * caller must keep the depth below the stack length.
   */
  static int pushState(GraphicsState state, GraphicsState[] states, int depth) {
    if (state.debug) {}
    prepareState(state);
    cloneInto(state, states, depth);
    depth++;
    return depth;
  }

  static int popState(GraphicsState state, GraphicsState[] states, int depth) {
    if (state.debug) {}
    // At depth 1 or less nothing is restored, so an unbalanced restore cannot pop the base entry.
    // In SVG output each restore closes one group.
    if (depth > 1) {
      if (isSvgOutput(state)) {
        pdf_svg.popGroup(state.extractStream);
      }
      depth--;
      int pathState = state.pathState;
      TextMark textMark = state.textMark;
      copyState(states[depth], state);
      // keep the current path state and text mark across the restore
      state.pathState = pathState;
      state.textMark = textMark;
      J2C.pdfFree(states[depth]);
      states[depth] = null;
      resetClip(state);
    }
    return depth;
  }

  // collects the bounds of the path operations before the given index
  static final int computePathBounds(GraphicsState state, Operation[] ops, int index, PDF_BBOX bbox) {
    // The bounds start at -1.0, which stands for "unset", so a real coordinate of exactly -1.0 is
    // taken as unset.
    int done = 0;
    bbox.xMax = -1.0;
    bbox.xMin = -1.0;
    bbox.yMin = -1.0;
    bbox.yMax = -1.0;
    int skipNext;
    // For type 102, the first path-ending operation met is skipped, so the scan reaches one path
    // further back.
    if (ops[index].type == 102) {
      skipNext = 1;
    } else {
      skipNext = 0;
    }
    index--;
    // The scan walks backwards and stops at the first path-ending operation. Index 0 is never
    // inspected.
    for (int pos = index; pos > 0 && done == 0; pos--) {
      if (ops[pos] != null) {
        switch (ops[pos].type) {
          case 1:
          case 2:
          case 3:
          case 4:
          case 23:
          case 24:
          case 25:
          case 46:
          case 47:
          case 67:
          case 68:
            if (skipNext != 0) {
              skipNext = 0;
              break;
            }
            done = 1;
            break;
          case 10:
            if (bbox.xMax == -1.0) {
              bbox.xMax = ops[pos].x3;
              bbox.xMin = ops[pos].x3;
            }
            if (bbox.yMin == -1.0) {
              bbox.yMin = ops[pos].y3;
              bbox.yMax = ops[pos].y3;
            }
            if (ops[pos].x3 < bbox.xMin) {
              bbox.xMin = ops[pos].x3;
            }
            if (ops[pos].x3 > bbox.xMax) {
              bbox.xMax = ops[pos].x3;
            }
            if (ops[pos].y3 < bbox.yMin) {
              bbox.yMin = ops[pos].y3;
            }
            if (ops[pos].y3 > bbox.yMax) {
              bbox.yMax = ops[pos].y3;
            }
            break;
          case 36:
          case 37:
            if (bbox.xMax == -1.0) {
              bbox.xMax = ops[pos].x1;
              bbox.xMin = ops[pos].x1;
            }
            if (bbox.yMin == -1.0) {
              bbox.yMin = ops[pos].y1;
              bbox.yMax = ops[pos].y1;
            }
            if (ops[pos].x1 < bbox.xMin) {
              bbox.xMin = ops[pos].x1;
            }
            if (ops[pos].x1 > bbox.xMax) {
              bbox.xMax = ops[pos].x1;
            }
            if (ops[pos].y1 < bbox.yMin) {
              bbox.yMin = ops[pos].y1;
            }
            if (ops[pos].y1 > bbox.yMax) {
              bbox.yMax = ops[pos].y1;
            }
            break;
          // The rectangle's x2/y2 are its width and height. It only sets bounds that are still
          // unset.
          case 43:
            {
              double left = ops[pos].x1;
              double right = ops[pos].x2 + ops[pos].x1;
              double bottom = ops[pos].y1;
              double top = ops[pos].y2 + ops[pos].y1;
              if (bbox.xMax == -1.0) {
                bbox.xMax = right;
                bbox.xMin = left;
              }
              if (bbox.yMin == -1.0) {
                bbox.yMin = bottom;
                bbox.yMax = top;
              }
              break;
            }
          case 65:
            if (bbox.xMax == -1.0) {
              bbox.xMax = ops[pos].x2;
              bbox.xMin = ops[pos].x2;
            }
            if (bbox.yMin == -1.0) {
              bbox.yMin = ops[pos].y2;
              bbox.yMax = ops[pos].y2;
            }
            if (ops[pos].x2 < bbox.xMax) {
              bbox.xMax = ops[pos].x2;
            }
            if (ops[pos].x2 > bbox.xMin) {
              bbox.xMin = ops[pos].x2;
            }
            if (ops[pos].y2 > bbox.yMin) {
              bbox.yMin = ops[pos].y3;
            }
            if (ops[pos].y2 < bbox.yMax) {
              bbox.yMax = ops[pos].y3;
            }
            break;
          default:
            break;
        }
      }
    }
    // Always 0; the result is the bbox filled in by the caller.
    return 0;
  }

  // repeats the pattern's operations over the area of the preceding path
  static final int paintTilingPattern(GraphicsState state, Operation[] ops, int patternIndex) {
    int flipY = 0;
    int flipX = 0;
    double scale = 1.0;
    int keepOrigin = 0;
    int savedOp = state.currentOp;
    int savedNest = state.nestLevel;
    updateState(state, 0);
    state.patternIndex = patternIndex;
    PDF_MATRIX matrix = pdfparse.newPDF_MATRIX();
    matrix.a = state.ctmA;
    matrix.b = state.ctmB;
    matrix.c = state.ctmC;
    matrix.d = state.ctmD;
    matrix.e = state.ctmE;
    matrix.f = state.ctmF;
    int patternOp = state.currentOp + 2;
    if (ops[patternOp].type != 101) {
      patternOp++;
    } else if (ops[patternOp].weight > 0.0F) {
      keepOrigin = 1;
    }
    // The pattern's x2/y2 are the horizontal and vertical steps between tiles. A step in (-1, 1)
    // becomes 1.0 so the loops below always advance. A step of -1 or less keeps its sign and is
    // turned into a flip below.
    double stepX = ops[patternOp].x2;
    double stepY = ops[patternOp].y2;
    if (stepX < 1.0) {
      if (stepX < 1.0 && stepX >= 0.0) {
        stepX = 1.0;
      } else if (stepX > -1.0) {
        stepX = 1.0;
      }
    }
    if (stepY < 1.0) {
      if (stepY < 1.0 && stepY >= 0.0) {
        stepY = 1.0;
      } else if (stepY > -1.0) {
        stepY = 1.0;
      }
    }
    // A negative step is made positive, and the flip flags record the direction. When ctmA is 0,
    // an x flip cancels the y flip.
    if (stepY < 0.0) {
      stepY *= -1.0;
      flipY = 1;
    }
    if (stepX < 0.0) {
      stepX *= -1.0;
      flipX = 1;
      if (state.ctmA == 0.0) {
        flipY = 0;
      }
    }
    double savedOriginX = state.originX;
    double savedOriginY = state.originY;
    PDF_BBOX bbox = pdfparse.newPDF_BBOX();
    // The area to tile is the bounds of the path built before this operation. If no coordinates
    // were found and there is no current path, there is nothing to fill.
    computePathBounds(state, ops, patternIndex, bbox);
    if (bbox.xMin == -1.0 && bbox.xMax == -1.0 && bbox.yMin == -1.0 && bbox.yMax == -1.0 && state.currentPath == null) {
      return savedOp;
    }
    double minX = bbox.xMin;
    double minY = bbox.yMin;
    // Only the two stored corners are mapped through the CTM, so the width and height below come
    // from their absolute difference.
    bbox.xMin = state.ctmA * minX + state.ctmC * minY + state.ctmE;
    bbox.yMin = state.ctmB * minX + state.ctmD * minY + state.ctmF;
    double maxX = bbox.xMax;
    double maxY = bbox.yMax;
    bbox.xMax = state.ctmA * maxX + state.ctmC * maxY + state.ctmE;
    bbox.yMax = state.ctmB * maxX + state.ctmD * maxY + state.ctmF;
    double areaWidth;
    if (bbox.xMax > bbox.xMin) {
      areaWidth = bbox.xMax - bbox.xMin;
    } else {
      areaWidth = bbox.xMin - bbox.xMax;
    }
    double areaHeight;
    if (bbox.yMax > bbox.yMin) {
      areaHeight = bbox.yMax - bbox.yMin;
    } else {
      areaHeight = bbox.yMin - bbox.yMax;
    }
    // A degenerate area still gets one tile. With stepX 7.5, areaWidth becomes 6.5, which the loop
    // below covers in two columns.
    if (areaWidth == 0.0) {
      areaWidth = stepX - 1.0;
    }
    if (areaHeight == 0.0) {
      areaHeight = stepY - 1.0;
    }
    double startX;
    if (flipY != 0 && flipX == 0 && state.ctmA == 0.0) {
      if (bbox.xMin < bbox.xMax) {
        startX = bbox.xMax;
      } else {
        startX = bbox.xMin;
      }
    } else if (bbox.xMin < bbox.xMax) {
      startX = bbox.xMin;
    } else {
      startX = bbox.xMax;
    }
    double startY;
    if (flipY != 0 && state.ctmA != 0.0) {
      if (bbox.yMin < bbox.yMax) {
        startY = bbox.yMax;
      } else {
        startY = bbox.yMin;
      }
    } else if (bbox.yMin > bbox.yMax && flipY == 0) {
      startY = bbox.yMax;
    } else {
      startY = bbox.yMin;
    }
    if (state.ctmA == 0.0) {
      flipY = 0;
    }
    if (areaWidth > state.pageWidth) {
      areaWidth = state.pageWidth;
    }
    if (areaHeight > state.pageHeight) {
      areaHeight = state.pageHeight;
    }
    if (startX < 0.0) {
      startX = 0.0;
    }
    if (startY < 0.0) {
      startY = 0.0;
    }
    // A step of 1.0 normally comes from the clamp above. On a large area it is widened to 7.5 and
    // the pattern is drawn at scale 8, so tiles stay a sensible size.
    if (stepX == 1.0 && areaWidth > 10.0 && areaHeight > 10.0) {
      stepX = 7.5;
      scale = 8.0;
    }
    if (stepY == 1.0 && areaWidth > 10.0 && areaHeight > 10.0) {
      stepY = 7.5;
      scale = 8.0;
    }
    GeneralPath path = null;
    int restorePath = 0;
    // The scale and origin are changed only at the outer level, so a pattern drawn inside a
    // pattern keeps the enclosing placement.
    if (!state.inPattern) {
      int viewX = 0;
      int viewY = 0;
      int viewWidth = 0;
      int viewHeight = 0;
      int viewOffsetX = 0;
      int viewOffsetY = 0;
      if (ops[patternIndex].type == 2 || ops[patternIndex].type == 3) {
        path = state.currentPath;
        restorePath = 1;
      }
      // When y1 is 2.0, the view fields are saved and put back around scaleState, so the rescale
      // cannot move the viewport.
      if (ops[patternOp].y1 == 2.0) {
        viewX = state.viewX;
        viewY = state.viewY;
        viewWidth = state.viewWidth;
        viewHeight = state.viewHeight;
        viewOffsetX = state.viewOffsetX;
        viewOffsetY = state.viewOffsetY;
      }
      scaleState(state, scale, 0);
      if (keepOrigin == 0) {
        state.ctmE = startX;
        state.ctmF = startY;
      }
      if (ops[patternOp].y1 == 2.0) {
        state.viewX = viewX;
        state.viewY = viewY;
        state.viewWidth = viewWidth;
        state.viewHeight = viewHeight;
        state.viewOffsetX = viewOffsetX;
        state.viewOffsetY = viewOffsetY;
      }
    }
    state.inPattern = true;
    state.originX = 0.0;
    state.originY = 0.0;
    state.currentOp = 0;
    state.subOp = 0;
    double rowStartX = state.ctmE;
    Operation[] patternOps = (Operation[]) ops[patternOp].data;
    int patternOpCount = (int) ops[patternOp].x1;
    // The 5-unit margin tiles past the edge. For example, areaWidth 20 with stepX 7.5 gives x = 0,
    // 7.5, 15, 22.5, which is four columns.
    for (double y = 0.0; y < areaHeight + 5.0; y += stepY) {
      for (double x = 0.0; x < areaWidth + 5.0; x += stepX) {
        // Thread.interrupted() also clears the interrupt flag. -69 is returned in place of
        // savedOp.
        if (Thread.interrupted()) {
          return -69;
        }
        executeOperations(state, patternOps, patternOpCount);
        state.ctmE += stepX;
      }
      state.ctmE = rowStartX;
      if (flipY == 0) {
        state.ctmF += stepY;
      } else {
        state.ctmF -= stepY;
      }
    }
    state.lastShape = null;
    state.nestLevel = savedNest;
    resetClip(state);
    clearPendingState(state);
    state.originX = savedOriginX;
    state.originY = savedOriginY;
    // The CTM saved on entry is restored in full, because scaleState and the tiling loop both
    // changed it.
    state.ctmA = matrix.a;
    state.ctmB = matrix.b;
    state.ctmC = matrix.c;
    state.ctmD = matrix.d;
    state.ctmE = matrix.e;
    state.ctmF = matrix.f;
    J2C.pdfFree(matrix);
    J2C.pdfFree(bbox);
    state.inPattern = false;
    // For operation types 2 and 3, the path being filled is put back and marked pending again.
    if (restorePath != 0) {
      if (path != null) {
        state.currentPath = path;
      }
      state.pathState = 1;
    }
    return savedOp;
  }

}
