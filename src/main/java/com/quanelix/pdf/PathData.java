package com.quanelix.pdf;

import java.io.Serializable;

class PathData implements Serializable {
	int size;
	int indices[];
	double controlX[];
	double controlY[];
	int count;
	int flags[];
	double xCoords[];
	double yCoords[];

	boolean closed;
	/** shading coordinates are in user space (SVG userSpaceOnUse) rather than relative to the shape */
	boolean userSpaceUnits;

	/**
	 * Only closed is set here; arrays stay null and counts zero until assigned.
	 */
	PathData(final boolean subpathClosed) {
		closed = subpathClosed;
	}

}
