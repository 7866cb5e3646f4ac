/*
 * Four byte fields named r, g, b and a, each zero until set.
 */
package com.quanelix.office;

class ByteQuad implements Cloneable {
    byte r;
    byte g;
    byte b;
    byte a;
}
