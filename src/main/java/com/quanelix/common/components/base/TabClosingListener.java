package com.quanelix.common.components.base;

/**
 * A listener for Tab closing events
 */
public interface TabClosingListener {
    
    /**
     * fired when a tab closes
     * @param tab AbstractTab that closes
     */
    public void tabClosing( AbstractTab tab );

}
