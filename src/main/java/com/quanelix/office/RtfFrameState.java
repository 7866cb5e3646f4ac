package com.quanelix.office;

/**
 * Whether the reader is inside a frame or a header/footer group.
 */
class RtfFrameState
{
    boolean  inFrame;
    boolean  inHeader;
    RtfFrame frame = new RtfFrame();
}
