package com.quanelix.common.components.base;

/**
 * Stores the data needed to represent a given Tab.
 */
public class TabData {
	private String label;
	private Object activationObject;

	/**
	 * Overloaded equals - two TabDatas are equals if their label and
	 * activationObjects are equals.
	 * 
	 * @return true if label and activationObject are equal
	 */
	public boolean equals(TabData tabData) {
		// This overloads equals rather than overriding equals(Object), so Vector.removeElement and
		// other collection lookups still compare by identity.
		return this.label.equals(tabData.label)
				&& this.activationObject.equals(tabData.activationObject);
	}

	/**
	 * Standard constructor initializes label and activationObject
	 * 
	 * @param label
	 * @param activationObject
	 */
	public TabData(String label, Object activationObject) {
		this.label = label;
		this.activationObject = activationObject;
	}

	/**
	 * Set the object that is to be activated when this tab is clicked.
	 * 
	 * @param activationObject
	 *            The object, most likely a Component.
	 */
	public void setActivationObject(Object activationObject) {
		this.activationObject = activationObject;
	}

	/**
	 * return the object that is to be activated when this tab is clicked
	 * 
	 * @return Object
	 */
	public Object getActivationObject() {
		return activationObject;
	}

	/**
	 * get the Tab label
	 * 
	 * @return String label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * sets the Tab label
	 * 
	 * @param pLabel
	 */
	public void setLabel(String pLabel) {
		this.label = pLabel;
	}

	public String toString() {
		return "TabData: " + label + " :: " + activationObject;
	}
}
