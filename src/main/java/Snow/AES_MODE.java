/*
 * Integer constants naming two AES block modes: ECB as 0 and CBC as 1.
 */
package Snow;

public final class AES_MODE {
	public static final int ECB = 0;
	public static final int CBC = 1;
}
