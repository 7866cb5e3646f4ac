package com.quanelix.common.components.base;

import com.quanelix.common.utils.ComponentUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A class for managing a collection of Tabs.
 */
public class TabControl extends JPanel implements TabClosingListener, ComponentListener, MouseMotionListener {

	private Color activeGradientBaseColor = null;
	private Color activeGradientActiveColor = null;

	public static Color gLineColor = new Color(172,168,153);
	private static Color gLineShadowColor = new Color(214,211,195);
	private static Color gBackgroundColor = new Color(236,233,216);
	private static Color gActiveColor = Color.white;
	private static Color gLabelColor = Color.black;

	private boolean tabsOver = true;
	private Vector vTabData;
	private ActiveTab activeTab;
	private int activeIndex = 0;
	TabPanel parent;
	Vector vExcessTabs;
	ExcessTabLauncher excessTabLauncher;

	/**
	 * Constructor
	 * 
	 * @param vData Vector of TabData objects
	 * @param parent the owning TabPanel
	 */
	public TabControl(Vector vData, TabPanel parent) {
		setBackground(gBackgroundColor);
		addComponentListener(this);

		if (vData != null) {
			this.vTabData = vData;
		} else {
			this.vTabData = new Vector();
		}
		this.parent = parent;

		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);
		flowLayout.setAlignment(FlowLayout.LEFT);
		setLayout(flowLayout);

		layoutTabs();
	}

	/**
	 * removes all tabs
	 */
	public void removeAllTabs() {
		vTabData.clear();
	}

	/**
	 * sets gradient colors for the active tab
	 * @param basecolor
	 * @param activecolor
	 */
	public void setGradientColors(Color basecolor, Color activecolor) {
		this.activeGradientActiveColor = activecolor;
		this.activeGradientBaseColor = basecolor;
	}
	
	/**
	 * 
	 * @param candidate
	 * @return true if TabData exists, false otherwise
	 */
	public boolean hasTab(TabData candidate) {
		if (candidate != null && candidate.getActivationObject() != null) {
			for (int vIndex = 0; vIndex < vTabData.size(); vIndex++) {
				TabData existingData = (TabData) vTabData.elementAt(vIndex);
				if (candidate.getLabel() != null && 
						candidate.getLabel().equals(existingData.getLabel())) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		return new Dimension(0, 22);
	}

	/**
	 * Lays out tabs
	 */
	public synchronized void layoutTabs() {
		// Every layout rebuilds all tab components from vTabData; tab objects held from before are
		// no longer children of this panel.
		activeTab = null;
		removeAll();
		vExcessTabs = null;

		// 27 pixels at the right are held back for the excess-tab launcher; before the first
		// resize the size is zero, so this is negative and every inactive tab goes to the overflow
		// list.
		int widthForTabs = getSize().width - 27;

		int totalTabWidth = 0;
		boolean activeAdded = false;
		int activeWidth = 0;

		InactiveTab lastInactiveTabAdded = null;

		// Clamps the active index after removals, for example 5 with 3 tabs becomes 2; with no
		// tabs it becomes -1, and the next check resets it to 0.
		if (activeIndex > vTabData.size() - 1) {
			activeIndex = vTabData.size() - 1;
		}
		if (activeIndex == -1) {
			activeIndex = 0;
		}

		// No ActiveTab is built for an empty list, so activeTab stays null and getActiveTab
		// returns null.
		if(vTabData.size() > 0) {
			activeTab = new ActiveTab(this, (TabData) vTabData.elementAt(activeIndex), activeIndex);
			activeTab.setForeground(getForeground());
			if (activeGradientActiveColor != null && this.activeGradientBaseColor != null) {
				activeTab.setGradientColors(this.activeGradientBaseColor, this.activeGradientActiveColor);
			}
			activeTab.setBackground(getBackground());
			activeWidth = activeTab.getPreferredSize().width;
		}

		for (int tabIndex = 0; tabIndex < vTabData.size(); tabIndex++) {
			if (activeIndex == tabIndex) {
				add(activeTab);
				// The inactive tab to the left of the active tab drops its right separator, which
				// would otherwise sit against the active tab's edge.
				if (lastInactiveTabAdded != null)
					lastInactiveTabAdded.setDrawRightBar(false);
				activeAdded = true;
				totalTabWidth += activeTab.getPreferredSize().width;
			} else {
				InactiveTab inactiveTab = new InactiveTab(this,
						(TabData) vTabData.elementAt(tabIndex), tabIndex);
				inactiveTab.setForeground(getForeground());

				int spaceNeededForThisTab = inactiveTab.getPreferredSize().width;
				// An inactive tab that comes before the active one must leave room for the active
				// tab too, so the active tab is never pushed into the overflow list.
				if (!activeAdded) {
					spaceNeededForThisTab += activeWidth;
				}

				// Example: with 300 pixels free, 200 used, an 80 pixel tab and the active tab not
				// yet added at 60, this needs 140 and overflows.
				if (spaceNeededForThisTab <= widthForTabs - totalTabWidth) {
					add(inactiveTab);
					lastInactiveTabAdded = inactiveTab;
					totalTabWidth += inactiveTab.getPreferredSize().width;
				} else {
					// The overflow list stays null when every tab fits, and callers test for null
					// rather than for an empty list.
					if (vExcessTabs == null) {
						vExcessTabs = new Vector();
					}
					vExcessTabs.addElement(inactiveTab);
				}
			}
		}

		if (vExcessTabs != null) {
			excessTabLauncher = new ExcessTabLauncher(vExcessTabs.size());
			excessTabLauncher.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    showExcessTabs();
				}
			});
			add(excessTabLauncher);
		}
		invalidate();
		validate();
		repaint();
	}

	public void showExcessTabs() {
		PopupMenu pop = new PopupMenu();
		if (vExcessTabs != null && vExcessTabs.size() > 0) {
			final TabControl thisTabControl = this;
			for (int i = 0; i < vExcessTabs.size(); i++) {
				final AbstractTab tab = (AbstractTab) vExcessTabs.elementAt(i);
				MenuItem item = new MenuItem(tab.getTabData().getLabel());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The overflow tab keeps the index it had in vTabData, so activating it
						// selects the right entry after the next layout.
						setActiveTab(tab);
					}
				});
				pop.add(item);
			}
			add(pop);
			// The popup opens just below the strip, lined up with the launcher's x position.
			pop.show(this, excessTabLauncher.getLocation().x, getSize().height);
		}
	}

	/**
	 * adds a tab at the front of the Control, optionally as the new active tab
	 * 
	 * @param tabData
	 * @param asActive
	 */
	public void addTab(TabData tabData, boolean asActive) {
		// New tabs go to the front, which shifts every existing index by one; without asActive the
		// active index moves along with the tab that was active.
		vTabData.insertElementAt(tabData, 0);
		if (asActive) {
			activeIndex = 0;
		} else if (vTabData.size() > 1) {
			activeIndex++;
		}
		layoutTabs();
	}

	/**
	 * Activate the given tab.
	 *
	 * @param tabData The tab to activate.
	 */
	public void activateTab(TabData tabData) {
		for (int tabIndex = 0; tabIndex < vTabData.size(); tabIndex++) {
			TabData existing = (TabData) vTabData.elementAt(tabIndex);
			if (existing.equals(tabData)) {
				activeIndex = tabIndex;
				// There is no break, so if several entries are equal the last match becomes active
				// and layout runs once for each match.
				layoutTabs();
			}
		}
	}
	
	/**
	 * remove a tab from this TabControl
	 * 
	 * @param labelToRemove
	 */
	public void removeTab(String labelToRemove) {
		if (labelToRemove != null) {
			for (int tabIndex = 0; tabIndex < vTabData.size(); tabIndex++) {
				TabData existing = (TabData) vTabData.elementAt(tabIndex);
				if (existing != null && labelToRemove.equals(existing.getLabel())) {
					// The loop index steps back after a removal, so the element that slides into the
					// freed slot is checked too.
					if (tabIndex < activeIndex) {
						activeIndex--;
					}
					vTabData.removeElementAt(tabIndex);
					tabIndex--;
				}
			}
			layoutTabs();
		}
	}
	
	/**
	 * closes the given tab if all listeners allow it
	 * 
	 * @param closingTab
	 */
	public void setClosingTab(AbstractTab closingTab) {
		// The index is lowered only after the listeners allow the close, and only when the closed
		// tab is at or left of the active one.
		boolean closeAllowed = parent.setClosingTab(closingTab);
		
		if (closeAllowed) {
			if (activeIndex != 0 && closingTab.index <= activeIndex) {
				activeIndex--;
			}
			vTabData.removeElement(closingTab.getTabData());
			layoutTabs();
			
			if (vTabData.size() != 0) {
				// layoutTabs has already rebuilt activeTab, so the new active tab is reported with
				// no previous tab.
				parent.setActiveTab(activeTab, null);
			}
		}
	}

	/**
	 * sets the named tab to be the activeTab
	 * 
	 * @param activeTab
	 */
	public void setActiveTab(AbstractTab activeTab) {
		activeIndex = activeTab.index;
		// Listeners are told before the layout, so the previous tab passed here is the old
		// ActiveTab component.
		parent.setActiveTab(activeTab, this.activeTab);
		layoutTabs();
	}

	/**
	 * gets the currently active tab
	 * 
	 * @return activeTab
	 */
	public AbstractTab getActiveTab() {
		return activeTab;
	}
	
	/**
	 * Paints the border lines around the tab strip.
	 */
	public void paintComponent(Graphics gc) {
		super.paintComponent(gc);
		
		int height = getSize().height;
		int width  = getSize().width;

		gc.setColor(gLineColor);
		gc.drawLine(0, 0, width, 0);
		// Row 21 is the bottom edge of the 22 pixel preferred height.
		gc.drawLine(0, 21, width, 21);
		gc.drawLine(0, 0, 0, 21);
	}

	/* (non-Javadoc)
	 * @see com.quanelix.common.components.base.TabClosingListener#tabClosing(com.quanelix.common.components.base.AbstractTab)
	 */
	public void tabClosing(AbstractTab tab) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {
		// Which tabs fit depends on the width, so every resize recomputes the visible and overflow
		// tabs.
		layoutTabs();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent e) {
		
	}

	public Vector getTabDataVector() {
		return vTabData;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent event) {		
		Component sourceComponent = event.getComponent();
		int eventModifiers = event.getModifiers();
		
		Point sourceScreenLocation = ComponentUtils.getScreenLocation(sourceComponent);
		
		
		Point cursorScreenLocation = new Point(
				(sourceScreenLocation.x + event.getX()),
				(sourceScreenLocation.y + event.getY()));
		
		Point myScreenLocation = ComponentUtils.getScreenLocation(this);
		
		for (int componentIndex = 0; componentIndex < getComponentCount(); componentIndex++) {
			try {
				Component tab = getComponent(componentIndex);
				
				Point tabScreenLocation = ComponentUtils.getScreenLocation(tab);
				
				// Strict comparisons leave out the tab's border pixels, and only inactive tabs
				// under the cursor are activated while dragging.
				if (	cursorScreenLocation.x > tabScreenLocation.x &&
						cursorScreenLocation.x < tabScreenLocation.x + tab.getSize().width &&
						cursorScreenLocation.y > tabScreenLocation.y &&
						cursorScreenLocation.y < tabScreenLocation.y + tab.getSize().height &&
						tab instanceof InactiveTab) {
					setActiveTab((AbstractTab) tab);
				}
			} catch (Exception e) {}			
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
		
	}

	/**
	 * renames a tab if it exists, otherwise nothing happens
	 * 
	 * @param oldDocumentId
	 * @param documentId
	 */
	public void renameTab(String oldDocumentId, String documentId) {
		for (int tabIndex = 0; tabIndex < vTabData.size(); tabIndex++) {
			TabData existing = (TabData) vTabData.elementAt(tabIndex);
			// The label is compared without regard to case, and only the first match is renamed.
			if (existing != null && existing.getLabel().equalsIgnoreCase(oldDocumentId)) {
				existing.setLabel(documentId);
				layoutTabs();
				break;
			}
		}			
	}		
}
