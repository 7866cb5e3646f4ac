package com.quanelix.pdf;

/** Operands of the '"' operator: word spacing, character spacing and the string to show. */
class PdfDQInfo
{
	/**
	 * Fields follow the order the operands appear before the operator.
	 */
	double wordSpacing;
	double charSpacing;
	byte[] text;
}
