package com.quanelix.office.officex.drawing.render;

/**
 * Class represents the angle of rotation and some related info:
 * The main one is offset by which all the coordinates (bounding box) of shape must be moved to
 * adjust rotation around center of shape not around left top corner. 
 * 
 * Note: in documents angle is defined in degrees!!!
 *
 */
public class RotationInfo {
	private float angle;
	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	private float heightAdded;
	public float getHeightAdded() {
		return heightAdded;
	}

	public void setHeightAdded(float heightAdded) {
		this.heightAdded = heightAdded;
	}

	private float widthAdded;
	public float getWidthAdded() {
		return widthAdded;
	}

	public void setWidthAdded(float widthAdded) {
		this.widthAdded = widthAdded;
	}

	/**
	 * The angle is normalized before the offsets are computed, because calculateOffsets relies on
	 * a non-negative angle to pick a quadrant.
	 */
	public RotationInfo(float angle, float width, float height) {
		setAngle(angle);
		normalizeAngle();
		calculateOffsets(width, height);
	}
	
	/**
	 * Folds the angle into 0..90 degrees so sin and cos are both non-negative and the added sizes
	 * come out the same for symmetric angles, e.g. 30, 150, 210 and 330 give equal results.
	 */
	private void calculateOffsets(float width, float height) {
		double alpha = Math.toRadians(getAngle()%360);
		// for angle >= 90 grad we apply some corrections in order to make the formulas below
		//   right: this correction consists of redefining alpha to be an "acute angle"
		//   (0 <= alpha < 90 grad) on base of angle symmetry.
		if ((alpha >= 0) && (alpha < Math.PI / 2)) {
		    //	1st quadrant - alpha needs no modification
		} else if ((alpha >= Math.PI / 2) && (alpha < Math.PI)) {
		    //	2-nd quadrant of unit circle (angle is in diapazon from 90 grad (including it) to 180 (excluding it))
		    alpha = Math.PI - alpha;	// ==> now we deal with 1st quadrant - it's simmetrical to 2-nd
		} else if ((alpha >= Math.PI) && (alpha < (3 * Math.PI / 2))) {
		    //	3rd qadrant - we move angle to 1st
		    alpha = alpha - Math.PI;
		} else if ((alpha >= (3 * Math.PI / 2)) && (alpha < (2* Math.PI))) {
		    //	4th qadrant - we suppose that we deal with 1st quadrant of unit circle
		    alpha = 2 * Math.PI - alpha; 
		}
		
		// now we can tranform coordinates - these formulas are correct for any angle
		double cosAlpha = Math.cos(alpha);
	    double sinAlpha = Math.sin(alpha);

	    // Height of the rotated bounding box minus the original height; for a 100x50 box at 90
	    // degrees this is 0*50 + 1*100 - 50 = 50.
	    double hadded = cosAlpha * height + Math.cos(Math.PI/2 - alpha) * width - height;
	    // Width of the rotated bounding box minus the original width; for the same 100x50 box at
	    // 90 degrees this is 1*50 + 0*100 - 100 = -50.
	    double wadded = sinAlpha * height + Math.sin(Math.PI/2 - alpha) * width - width;

	    setHeightAdded((float) hadded);
	    setWidthAdded((float) wadded);
	}

	/**
	 * Adds 360 only once, so an angle below -360 stays negative; calculateOffsets then takes %
	 * 360, which keeps the sign and yields a negative alpha that no quadrant branch matches.
	 */
	private void normalizeAngle() {
        if (getAngle() < 0) {
        	setAngle(getAngle() + 360f);
        }
	}
 
}
