package com.quanelix.office.officex.drawing.parse.shapes;

/**
 * This class manages OOX shape adjustments.
 * It stores either a numeric value or a guide name, as used for the right/left/top/bottom positions
 * of a shape's text rectangle.
 * 
 * @see CustomGeometry
 */
public class AdjustableValue {
	public String guideName;
	public Float value;
	
public AdjustableValue(String value) {
	// Check for numbers
    if(value.matches("[-+]?\\d*\\.?\\d+")) {
    	this.value = Float.parseFloat(value);
    }
    else {
    	guideName = value; 
    }
}

/**
 * Copy an AdjustableValue
 */
public AdjustableValue copy(){
	AdjustableValue result;
	
	if (guideName != null){
		result = new AdjustableValue(guideName);
	}
	else{
		// Rebuilding from the text re-runs the number check, so the copy holds a numeric value
		// again.
		result = new AdjustableValue(value + "");
	}
	
	return result;
}

}
