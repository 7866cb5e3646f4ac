/*
 * Shared parsing and rendering state for one presentation stream: text and slide info, slots,
 * position and length counters, a render state and the attached external stream.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;

class PptState
{
    PptTextInfo     textInfo;
    PptSlideInfo    slideInfo;
    PptSlot         slots[];
    int             slideIndex;
    int             length;
    int             pos;
    int             pageCount;
    int             objectCount;
    int             fontCount;
    boolean         dirty;
    JbigState       renderState;
    SNBD_EXTSTREAM  stream;
    int[]           offsets;
    PptStreamIndex  streams[];
    int             lineCount;
    int             depth;
    int             state;

    /**
     * Starts with dirty false and no stream; render state, slide info and text info are built
     * eagerly, while slots, offsets and streams stay null until filled.
     */
    public PptState()
    {
        dirty = false;
        stream = null;
        renderState = new JbigState();
        slideInfo = new PptSlideInfo();
        textInfo = new PptTextInfo();
    }
}
