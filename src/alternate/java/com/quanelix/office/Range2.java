/*
 * Plain holder for a start and end int, with no methods.
 */
package com.quanelix.office;

class Range2 {
    int start;
    int end;
}
