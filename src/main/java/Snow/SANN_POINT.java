/*
 * Serializable point with public integer x and y coordinates.
 */
package Snow;

import java.io.Serializable;

public class SANN_POINT implements Serializable {
	public int x;
	public int y;
}
