package com.quanelix.rastermaster;

/**
 * State of one JBIG decoding: the bi-level image header, the position in the data stream, the
 * per plane and layer decoders and the image buffers of the two latest resolution layers.
 */
public class JBG_DEC_STATE {
    int width;
    int height;
    int planes;
    int layers;
    int minLayer;
    /**
     * Lines per stripe at the lowest resolution layer, as given in the BIH.
     */
    int stripeLines;
    int stripes;
    int mx;
    int reserved;
    int order;
    int options;
    int maxWidth;
    int maxHeight;
    int lineLimit;
    /** the BIH, then a private deterministic prediction table or the current marker segment */
    byte[] header = new byte[1728];
    int headerLen;
    int markerLen;
    int skipCount;
    int dataOffset;
    /** current stripe, layer and plane, indexed by STRIPE, LAYER, PLANE */
    int[] pos = new int[3];
    ArithDecoder[] decoders;
    /** image buffers [layer & 1][plane] */
    byte[][][] buffers = new byte[2][][];
    int[][] offsets;
    int[][] stripeFlags;
    int[][] buflineSparse;
    /** deterministic prediction table in use */
    byte[] qeCtx;
    int row;
    int column;
    int lineReady;
    int tpon;
    int lineH1;
    int lineH2;
    int lineH3;
    int lineL1;
    int lineL2;
    int lineL3;
    int numAt;
    /**
     * Adaptive template moves, up to JBG_ATMOVES_MAX of them: line, dx and dy of each; numAt says
     * how many are in use.
     */
    int[] atLine = new int[jbig.JBG_ATMOVES_MAX];
    int[] atDx = new int[jbig.JBG_ATMOVES_MAX];
    int[] atDy = new int[jbig.JBG_ATMOVES_MAX];
}
