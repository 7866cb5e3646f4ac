/*
 * Edge and size fields only; there are no methods, and all values start at zero.
 */
package com.quanelix.office;

class FrameMetrics
{
	int left;

	int top;

	int right;

	int bottom;

	int width;
	int height;
};
