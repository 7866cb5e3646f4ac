/*
 * Serializable rectangle held as left, top, right and bottom integer edges.
 */
package Snow;

import java.io.Serializable;

public class SANN_RECT implements Serializable {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
