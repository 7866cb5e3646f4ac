/*
 * Holds layout numbers as package-visible, mutable fields with no logic of its own.
 */
package com.quanelix.afp;

class LayoutMetrics {
	double scale;
	int rows,columns;
	double left,
		top,
		right,
		bottom;
	int offsetX,offsetY;
}
