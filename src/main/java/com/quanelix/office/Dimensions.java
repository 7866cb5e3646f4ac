/*
 * Width and height pair with no methods; both values start at zero.
 */
package com.quanelix.office;

class Dimensions {
   int width;
   int height;
}
