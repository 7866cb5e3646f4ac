package Snow;

/**
 * Chooses native or pixel-based rendering for message formats and returns the previous setting so
 * it can be restored.
 */
public interface MsgInterface {
	/**
	 * Determines whether or not messages like EMF and MSG will be rendered
	 * natively or using pixel-based rendering.
	 *
	 * @param Pref_flag The rendering preference.
	 * @return The last render preference.
	 */
	int setRenderPreference(int Pref_flag);
}
