package com.quanelix.pdf;

/** A box as two corners (x1,y1)-(x2,y2), and the extent collected from drawing operations (-1 = unset). */
class PDF_BBOX
{
	/**
	 * Corner pair as given; no ordering between x1 and x2 is enforced here.
	 */
	double x1, y1, x2, y2;
	double xMin, yMin, xMax, yMax;
}
