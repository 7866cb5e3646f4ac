/*
 * Serializable byte array paired with a minimum and maximum value.
 */
package com.quanelix.pdf;

import java.io.Serializable;

class PdfPointData implements Serializable
{
    byte[] data;
    double minValue;
    double maxValue;

}
