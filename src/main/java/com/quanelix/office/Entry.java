package com.quanelix.office;

/**
 * One OfficeArt record of the drawing table: a shape (its id, where its record lies in the file
 * and how long it is, whether it is a group, the length of its group container) or a picture of
 * the blip store (its type, offset and size), with the shape's drawing properties.
 */
class Entry {
    int id;
    int top;
    int fileOffset;
    int size;
    int index;
    boolean isContainer;
    int totalSize;
    // blip type, for a picture entry
    int kind;
    // 0-based picture entry the shape shows, -1 for none
    int blipIndex;
    Metrics data;
    // a text box linked to another shows that shape's text (linkedId), else its own (objectId)
    boolean linked;
    int linkedId;
    int objectId;
    ShapePlacement props = new ShapePlacement();
}
