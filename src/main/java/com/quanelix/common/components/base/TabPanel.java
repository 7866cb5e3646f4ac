package com.quanelix.common.components.base;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Generic "tabbing" Panel for displaying a group of Tabs and a changing
 * component based on the currently active Tab.
 */
public class TabPanel extends JPanel implements TabListener {

    /**
     * The contained TabControl.
     */
    protected TabControl tabControl;

    /**
     * The currently active Component.
     */
    protected Component activeComponent;

    /**
     * The list of tab listeners
     */
    protected Vector tabListeners;

    /**
     * C'tor that accepts the Vector of TabData to be displayed, and the
     * component to display as active.
     * 
     * @param tabData
     *            Vector of TabData objects.
     * @param component
     *            The component to display active on startup.
     * @param showTabs
     *            Whether the tab strip is shown.
     */
    public TabPanel(Vector tabData, Component component, boolean showTabs) {
        init(tabData, component, showTabs);
    }

    /**
     * no-parameter c'tor
     */
    public TabPanel() {
    }

    /**
     * C'tor that accepts a single TabData to be displayed, and the component to
     * display as active.
     * 
     * @param tabData
     *            A TabData objects.
     * @param component
     *            The component to display active on startup.
     * @param showTabs
     *            Whether the tab strip is shown.
     */
    public TabPanel(TabData tabData, Component component, boolean showTabs) {
        Vector vTabData = new Vector();
        vTabData.addElement(tabData);
        init(vTabData, component, showTabs);
    }

    public void init(Vector tabData, Component component, boolean showTabs) {
        setLayout(new BorderLayout());

        tabListeners = new Vector();
        // TabControl keeps the given Vector itself, so later changes made through either reference
        // show up in both.
        tabControl = new TabControl(tabData, this);

        if (showTabs) {
            add(tabControl, BorderLayout.NORTH);
        }

        activeComponent = component;
        // The component is added even when the tab strip is hidden, so the panel always shows
        // content.
        add(activeComponent, BorderLayout.CENTER);

        // This panel listens for tab changes itself.
        addTabListener(this);
    }

    /**
     * adds a TabData at the front of the TabControl, optionally making it the
     * active tab
     * 
     * @param tabData
     * @param asActive
     */
    public void addTab(TabData tabData, boolean asActive) {
        if (tabControl != null) {
            tabControl.addTab(tabData, asActive);
        }
    }

    /**
     * Method that sets which tab is active, then updates the view so that the
     * active Tab is highlighted and the proper component is activated.
     * 
     * @param activeTab
     *            The newly active tab.
     * @param previousTab
     *            The previously active tab.
     */
    public void setActiveTab(AbstractTab activeTab, AbstractTab previousTab) {
        updateTabListeners(activeTab, previousTab);
    }

    /**
     * asks all listeners whether the given tab may be closed
     * 
     * @param closingTab
     * @return true if closing is allowed
     */
    public boolean setClosingTab(AbstractTab closingTab) {
        return updateTabListenersClosing(closingTab);
   }

    

    /**
     * notifies all TabListeners that a Tab has been de-activated and that the
     * new tab has been activated
     */
    protected void updateTabListeners(AbstractTab activeTab,
            AbstractTab previousTab) {
        for (int tabIndex = 0; tabIndex < tabListeners.size(); tabIndex++) {
            TabListener listener = (TabListener) tabListeners.elementAt(tabIndex);
            // Every listener gets the deactivation before the activation, and previousTab may be
            // null.
            listener.tabDeactivated(previousTab);
            listener.tabActivated(activeTab);
        }
    }

    /**
     * informs all Listeners that a tab has been closed mandating a response
     * from all listeners as to whether they approve of the closing or not
     * 
     * @param closingTab
     */
    protected boolean updateTabListenersClosing(AbstractTab closingTab) {
        boolean closeAllowed = true;
        // The &= keeps calling every listener even after one refuses, so each of them sees the
        // closing request; a single false still blocks the close.
        for (int tabIndex = 0; tabIndex < tabListeners.size(); tabIndex++) {
            TabListener listener = (TabListener) tabListeners.elementAt(tabIndex);
            closeAllowed &= listener.tabClosed(closingTab);
        }
        return closeAllowed;
    }

    /**
     * Get the TabControl (tab list) this view is using.
     * 
     * @return the TabControl
     */
    public TabControl getTabControl() {
        return tabControl;
    }
    /**
     * get the vector of TabDatas contained in this TabPanel
     * 
     * @return Vector of TabDatas
     */    
    public Vector getTabDataVector() {
        return tabControl.getTabDataVector();
    }

    /**
     * add a new TabListener to this TabPanel
     * 
     * @param listener
     */
    public void addTabListener(TabListener listener) {
        tabListeners.addElement(listener);
    }

    /**
     * Notification method for the implementation of reacting to the activation
     * of a tab.
     * 
     * @param tab
     *            The newly active tab.
     */
    public void tabActivated(AbstractTab tab) {
        // The old component is removed first so that BorderLayout.CENTER holds only the new one.
        remove(activeComponent);
        // The action object must be a Component, otherwise this cast throws ClassCastException.
        activeComponent = (Component) tab.getActionObject();
        add(activeComponent, BorderLayout.CENTER);
        validate();
    }

    /**
     * Notification method for the implementation of reacting to the
     * de-activation of a tab.
     * 
     * @param tab
     *            The newly inactive tab.
     */
    public void tabDeactivated(AbstractTab tab) {
    }

    /**
     * Notification method for the implementation of reacting to the
     * closing of a tab.
     * 
     * @param tab
     *            The closing tab.
     * @return true to allow closing
     */
    public boolean tabClosed(AbstractTab tab) {
        // This panel never blocks a close itself; only other listeners can refuse.
        return true;
    }

}
