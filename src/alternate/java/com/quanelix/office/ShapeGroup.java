/*
 * Final field holder; DrawingShape points to it through its group field.
 */
package com.quanelix.office;

final class ShapeGroup {
   String title;
   int startRow;
   int endRow;
   TextRun2[] runs;
   int count;
}
