package Snow;

/**
 * Readable text for the negative status codes returned by the SDK.
 */
public class ErrorCodes
{
	/**
	 * @return the message for errorCode; codes without a message give "Error" and the code
	 */
	public static String getErrorMessage(int errorCode)
	{
		// The codes are sparse. Missing negatives such as -8 or -10, and also 0 and every positive
		// value, fall through to the default.
		switch (errorCode)
		{
		case -1: return "General error";
		case -2: return "File not found";
		case -3: return "Invalid or corrupt data";
		case -4: return "No output stream";
		case -5: return "Unexpected value returned by a plugin";
		case -6: return "Cannot create temporary file";
		case -7: return "Format not supported";
		case -9: return "File write error";
		case -11: return "Page not found";
		case -12: return "File read error";
		case -13: return "No image loaded";
		case -21: return "Bit depth not supported";
		case -22: return "Operation not supported for color images";
		case -24: return "Plugin not found";
		case -38: return "Error while processing the image";
		case -45: return "Plugin method not found";
		case -46: return "Output directory is not writable";
		case -52: return "No license";
		case -56: return "License expired";
		case -57: return "License not valid for this product";
		case -69: return "Operation interrupted";
		case -70: return "HEIC support is disabled";
		case -97: return "Invalid form";
		// For example, -8 gives "Error -8" and 0 gives "Error 0".
		default: return "Error " + errorCode;
		}
	}
}
