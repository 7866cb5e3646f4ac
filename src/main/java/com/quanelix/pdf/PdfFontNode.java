/*
 * Serializable byte range with a parent link; its TYPE1_FONT is transient and not serialized.
 */
package com.quanelix.pdf;

import java.io.Serializable;

class PdfFontNode implements Serializable
{
    byte[] data;
    int offset;
    int length;
    PdfFontNode parent;
    transient TYPE1_FONT type1Font;
}
