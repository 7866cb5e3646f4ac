/*
 * Plain record of a box's position, width, height and depth, with eight Buffer fields that are
 * each created empty along with the object.
 */
package com.quanelix.office;

class BlockTable {
    int x;
    int y;
    int width;
    int height;
    int depth;
    Buffer top = new Buffer();
    Buffer bottom = new Buffer();
    Buffer left = new Buffer();
    Buffer right = new Buffer();
    Buffer front = new Buffer();
    Buffer back = new Buffer();
    Buffer north = new Buffer();
    Buffer south = new Buffer();
}
