package com.quanelix.common.utils;

/**
 * Implement this interface to get notified when
 * you should fireToolTip.
 * 
 * 
 */
public interface ToolTipListener {
	
	/**
	 * info is the text to show for the tooltip.
	 */
	public void fireToolTip(String info);	
}
