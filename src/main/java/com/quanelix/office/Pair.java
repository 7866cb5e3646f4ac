/*
 * Two plain int fields named first and second.
 */
package com.quanelix.office;

class Pair {
    int first;
    int second;
}
