/*
 * Plain holder for two int values, with no behavior.
 */
package com.quanelix.office;

class IntPair {
    int first;
    int second;
}
