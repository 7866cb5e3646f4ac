/*
 * Serializable rectangle given as left, top, right and bottom integer edges.
 */
package Snow;

import java.io.Serializable;

public class IMG_RECT implements Serializable {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
