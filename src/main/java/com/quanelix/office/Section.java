/*
 * Pairs a Header3 with nine Block2 slots, which are null until filled.
 */
package com.quanelix.office;

class Section {
    Header3 header;
    Block2[] rows = new Block2[9];
}
