/*
 * Serializable holder for a rectangle's position and size as doubles.
 */
package Snow;

import java.io.Serializable;

public class RECT_INFO implements Serializable
{
	public double x;
	public double y;
	public double width;
	public double height;
}
