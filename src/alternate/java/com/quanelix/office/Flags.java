/*
 * Four byte-sized flags; only visible starts at 1.
 */
package com.quanelix.office;

class Flags {
    byte hidden = 0;
    byte locked = 0;
    byte visible = 1;
    byte dirty = 0;
}
