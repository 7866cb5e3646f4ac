package Snow;

/**
 * Text for the plugin probe status codes of Plugin.
 */
class PluginStatus {
	/**
	 * @param status 0 present, 1 method missing or mismatched, 2 class missing, 3 other error
	 */
	static String describe(int status) {
		switch (status) {
		case 0: return "present";
		case 1: return "method missing or mismatched";
		case 2: return "class missing";
		case 3: return "error while checking";
		// Codes outside 0 to 3 still give text rather than an exception.
		default: return "unknown status " + status;
		}
	}
}
