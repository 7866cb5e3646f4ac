/*
 * Pairs a style header with nine picture slots that start null.
 */
package com.quanelix.office;

class TableInfo {
    StyleHeader header;
    PictureBlock[] pictures = new PictureBlock[9];
}
