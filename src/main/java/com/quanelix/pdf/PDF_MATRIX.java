package com.quanelix.pdf;

/** A PDF transformation matrix [a b c d e f]. */
class PDF_MATRIX
{
	/**
	 * a, b, c and d scale, rotate and skew; e and f translate.
	 */
	double a, b, c, d, e, f;
}
