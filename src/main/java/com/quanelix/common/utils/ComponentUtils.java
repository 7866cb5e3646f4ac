package com.quanelix.common.utils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Utility class for commonly used utility methods.
 *
 */
public class ComponentUtils {

	
	/**
	 * Returns the screen location of the component by adding up the locations of its parents
	 */
	
	public static Point getScreenLocation(Component aComponent) {
		// Recurses up the parent chain, so the result is the sum of every location offset from
		// this component to the top-level ancestor.
		Point retVal,subLoc;
		Component parent = aComponent.getParent();
		subLoc = aComponent.getLocation();
		
		if(parent != null) {
			// The recursive call returns a new Point for each level, so changing it in place
			// leaves the parents' own locations untouched.
			Point basepoint = getScreenLocation(parent);
			basepoint.x += subLoc.x;
			basepoint.y += subLoc.y;
			retVal = basepoint;
		} else {
			retVal = subLoc;
		}
			
		return retVal;
	}
	
	/**
	 * Check to see if the point passed in is contained by the component
	 */
	public static boolean pointOnComponent(Point point,Component aComponent) {
		Point comploc = ComponentUtils.getScreenLocation(aComponent);
		// Comparisons are strict on both sides, so a point exactly on any edge is treated as
		// outside the component.
		if( (point.x > comploc.x) 
				&& (point.x < (comploc.x + aComponent.getSize().width))
				&& (point.y > comploc.y)
				&& (point.y < (comploc.y + aComponent.getSize().height))
			) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Compares and returns true if a particular modifier is used (such as Shift, Ctrl, etc)
	 */
	public static boolean modifierMatch(int mods, int mod) {
		// This tests the single bit mod in mods, which only works when mod is a power of two; for
		// example mods 3 and mod 2 gives 3/2 = 1, and 1%2 = 1.
		if( ( mods / mod)%2 == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true if the shift modifier is on
	 */
	public static boolean hasShift(int mods) {
		return ComponentUtils.modifierMatch(mods,MouseEvent.SHIFT_MASK);		
	}

	/**
	 * Uses the button-3 bit, which is normally the right mouse button.
	 */
	public static boolean hasRightClick(int mods) {
		return ComponentUtils.modifierMatch(mods,MouseEvent.BUTTON3_MASK);		
	}

	public static boolean hasControl(int mods) {
		return ComponentUtils.modifierMatch(mods,MouseEvent.CTRL_MASK);		
	}
	
	public static boolean hasAlt(int mods) {
		return ComponentUtils.modifierMatch(mods,MouseEvent.ALT_MASK);		
	}
	
}
