/*
 * Groups page geometry, text metrics, matrix, clip, buffer, font and output values into one
 * mutable object whose package-private fields other classes read and write directly. It has no
 * logic besides clone. clone returns a field-by-field copy, so numbers and flags become
 * independent in the copy. Arrays, buffers, matrices, fonts and graphics objects stay shared
 * between the copy and the original.
 */
package com.quanelix.pdf;

import Snow.SNBD_EXTSTREAM;
import Snow.Snowbnd;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Implementing Cloneable is what lets Object.clone succeed; without it super.clone would throw
 * CloneNotSupportedException.
 */
class PdfRenderState implements Cloneable {
    PdfContext page;
    int width;
    int height;
    int bitsPerComponent;
    int componentCount;
    int rowBytes;
    int dataOffset;
    int dataLength;
    int pageNumber;
    int flags;
    int objectNumber;
    int generation;
    int resourceCount;
    double scaleX;
    double scaleY;
    int rotation;
    double originX;
    double originY;
    double penWidth;
    double dashOffset;
    double miterLimit;
    int lineCap;
    double ascent;
    double descent;
    double leading;
    double capHeight;
    int glyphCount;
    int charCount;
    int firstChar;
    double widthScale;
    double heightScale;
    double textX;
    double textY;
    double advance;
    double spacing;
    double wordSpacing;
    double charSpacing;
    double horizScale;
    double rise;
    double leadingOffset;
    double ctmA;
    double ctmB;
    double ctmC;
    double ctmD;
    double ctmE;
    double ctmF;
    double clipX;
    double clipY;
    double clipWidth;
    double clipHeight;
    double boundsLeft;
    double boundsTop;
    int fillRule;
    /**
     * A clone shares this array and its rows with the original, so writing into a row through one
     * copy shows in both.
     */
    PdfFormField[][] graphicObjects;
    byte[] dataBuffer;
    byte[] maskBuffer;
    int maskLength;
    byte[] imageBuffer;
    int bufferOffset;
    int bufferSize;
    int streamIndex;
    int headerOffset;
    int xrefOffset;
    int xrefLength;
    int encryptionLevel;
    int keyLength;
    int permissions;
    String[] fontNames;
    int[] glyphIndexes;
    int selectedFont;
    double fontMatrixScale;
    CmapSubtable startMatrix;
    CmapSubtable currentMatrix;
    CmapSubtable textMatrix;
    CmapSubtable lineMatrix;
    boolean isBold;
    boolean isItalic;
    boolean isFilled;
    boolean isStroked;
    int textRenderMode;
    String[] encodingNames;
    double tx;
    double ty;
    int fillColorIndex;
    int strokeColorIndex;
    int shadingIndex;
    int clipDepth;
    int saveDepth;
    Shape clipShape;
    BufferedImage renderedImage;
    byte[] scratchBuffer;
    Graphics2D graphics;
    /**
     * Clones share the same path object, so segments appended through one copy appear in the other
     * as well.
     */
    GeneralPath path;
    FontRenderContext fontRenderContext;
    byte[] glyphData;
    int[] glyphCodes;
    char[] charBuffer;
    int charPosition;
    int charLength;
    int nameIndex;
    int encodingIndex;
    int subrIndex;
    byte[] charStrings;
    double[] widths;
    double[] heights;
    Rectangle clipRect;
    int dirtyX;
    int dirtyY;
    int dirtyWidth;
    int dirtyHeight;
    SNBD_EXTSTREAM extStream;
    int readPosition;
    int writePosition;
    byte[] outputBuffer;
    boolean isCompressed;
    float gamma;
    float brightness;
    Rectangle2D.Double[] glyphBounds;
    Snowbnd quanelix;
    CMapEncoding fontCache;
    TYPE1_FONT type1Font;
    PdfImage imageInfo;
    boolean hasAlpha;
    int tableCount;
    int tableIndex;
    boolean isEmbedded;
    double pointSize;
    int ruleCount;
    int ruleIndex;
    boolean isSubset;
    int alignment;
    double angle;
    double skew;
    boolean isVertical;
    int depth;
    boolean isDirty;
    boolean isLocked;
    boolean isClosed;
    boolean isReadOnly;
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The result is a shallow copy: a copy has buffers of its own only if a caller assigns new
        // arrays to its fields after cloning.
        return super.clone();
    }
}
