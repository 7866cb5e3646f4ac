/*
 * One offset and generation per node, chained through next; Serializable.
 */
package com.quanelix.pdf;

import java.io.Serializable;

class PdfXrefEntry implements Serializable
{
    int offset;
    int generation;
    PdfXrefEntry next;
}
