/*
 * Declares a filter's settings for overlay path and parameters, font map path or bytes and fast
 * conversion, plus an overlay callback given as a reflective Method. getAfpTag takes an
 * SnbdFileio, a handle, an int output array, a byte buffer with its size and a compress flag.
 */
package Snow;

import java.lang.reflect.Method;

public interface AFPFilterInterface {
	public void setOverlayCallback(Method afpCallback);
	public int setOverlayPath(String overlayPath);
	public int setFontMapPath(String fontMapPath);
	public int setFontMap(byte[] pbyte, int size);
	public int setOverlayParameters(String overlayParams);
	public int setFastConvert(int fastConvert);
	public int getAfpTag(SnbdFileio snbd_fileio, int sanhandle, int[] output, byte[] b, int size, int compress);
}
