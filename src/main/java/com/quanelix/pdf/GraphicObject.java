package com.quanelix.pdf;

import java.io.Serializable;

/**
 * One parsed content-stream operation: its operator code, up to six numeric operands (a colour
 * operator keeps red, green, blue in x2, y2, x3 as 0-255 values), an object operand (string,
 * path, image, shading, pattern stream ...) and, for a cm-like operation, its matrix. The pattern-tile operation (101) keeps its origin
 * when count > 0.
 */
class GraphicObject implements Serializable
{
	int opcode;
	Object operand;
	double x1, y1, x2, y2, x3, y3;
	double matrixA, matrixB, matrixC, matrixD, matrixE, matrixF;
	/**
	 * For the first cm of a Type 3 glyph procedure, the number of operations in the procedure,
	 * that cm included.
	 */
	double count;
	int length;
	int rgb;
	int tilingType;
	// a text operation's position in the page content: the first byte of its string or array operand
	int offset;
}
