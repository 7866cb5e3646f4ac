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

	PathData(final boolean subpathClosed) {
		closed = subpathClosed;
	}

}
