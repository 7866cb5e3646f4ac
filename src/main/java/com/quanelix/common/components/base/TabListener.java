package com.quanelix.common.components.base;

/**
 * TabListener is an interface that is for use in notifying interested parties
 * that Tabs have been activated.
 */
public interface TabListener {
    /**
     * Method to call when a tab has been activated.
     * 
     * @param tab
     *            The newly active tab.
     */
    void tabActivated(AbstractTab tab);

    /**
     * Method to call when a tab is being closed.
     * 
     * @param tab
     *            The closing tab.
     * @return true if closing is allowed
     */
    boolean tabClosed(AbstractTab tab);

    /**
     * Method to call when a tab has been de-activated.
     * 
     * @param tab
     *            The newly inactive tab.
     */
    void tabDeactivated(AbstractTab tab);
}
