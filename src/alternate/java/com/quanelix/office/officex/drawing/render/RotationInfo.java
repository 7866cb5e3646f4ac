/*
 * Computes how far the axis-aligned bounds of a width by height box grow when the box is turned by
 * an angle in degrees. The constructor stores the angle, lifts a negative angle by 360, then folds
 * it into the first quadrant and stores the growth in height and width, either of which can be
 * negative.
 */
package com.quanelix.office.officex.drawing.render;

public class RotationInfo {

    private float angle;
    private float heightAdded;
    private float widthAdded;

    public float getAngle() {
        return angle;
    }

    public void setAngle( float angle ) {
        this.angle = angle;
    }

    public float getHeightAdded() {
        return heightAdded;
    }

    public void setHeightAdded( float heightAdded ) {
        this.heightAdded = heightAdded;
    }

    public float getWidthAdded() {
        return widthAdded;
    }

    public void setWidthAdded( float widthAdded ) {
        this.widthAdded = widthAdded;
    }
    
    public RotationInfo( float angle, float width, float height ) {
        setAngle( angle );
        // Must run before the bounds step, which reads the stored angle; for example -90 becomes
        // 270 here.
        normalizeAngle();
        computeRotationBounds( width, height );
    }

    private void computeRotationBounds( float width, float height ) {
        float halfPi = (float) (Math.PI / 2);
        float angleInRadians = (float) Math.toRadians( getAngle() % 360 );
        
        // Folds the angle to an equivalent in [0, π/2] so the sines and cosines below are
        // non-negative, e.g. 120° becomes 60°, 200° becomes 20° and 300° becomes 60°.
        if ( ( angleInRadians >= 0 ) && ( angleInRadians < halfPi ) ) {
            // already in the first quadrant

        } else if ( ( angleInRadians >= halfPi ) && ( angleInRadians < Math.PI ) ) {
            angleInRadians = (float) ( Math.PI - angleInRadians );

        } else if ( ( angleInRadians >= Math.PI / 2 ) && ( angleInRadians < 3 * ( Math.PI / 2 ) ) ) {
            angleInRadians = (float) ( angleInRadians - Math.PI );

        } else if ( ( angleInRadians >= 3 * ( Math.PI / 2 ) ) && ( angleInRadians < 2 * Math.PI ) ) {
            angleInRadians = (float) ( 2 * Math.PI - angleInRadians );
        }
        
        float angleComplement = halfPi - angleInRadians;

        float angle1 = angleInRadians;
        float angle2 = angleComplement;
        float angle3 = angleComplement;
        
        // Rotated height is h·cos θ + w·sin θ, since cos(π/2 − θ) = sin θ. For 90° with width 100
        // and height 50 the new height is 100 and the new width is 50, so heightAdded is 50 and
        // widthAdded is -50.
        float nHeight = (float) ( height * Math.cos( angle1 ) + width * Math.cos( angle2 ) );
        float nWidth = (float) ( height * Math.sin( angle1 ) + width * Math.sin( angle3 ) );
        
        setHeightAdded( nHeight - height );
        setWidthAdded( nWidth - width );
    }

    private void normalizeAngle() {

        if ( getAngle() < 0 ) {
            //we are looking for the angle in the interval [0, 360)
            setAngle( getAngle() + 360 );
        }
    }
}
