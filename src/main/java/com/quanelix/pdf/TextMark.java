package com.quanelix.pdf;

/** The text mark a GraphicsState keeps across a restore (FontFactory.popState); no code sets one yet. */
class TextMark
{
}
