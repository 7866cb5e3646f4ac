/*
 * Empty type; RenderState2 uses it for its start and end anchor fields.
 */
package com.quanelix.office;

class CellStyle2 {
}
