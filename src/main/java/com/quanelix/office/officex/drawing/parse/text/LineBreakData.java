/*
 * Marks a line break inside a paragraph and keeps only the run properties read for it, taken from
 * a DOM node or from a SnowReader.
 */
package com.quanelix.office.officex.drawing.parse.text;

import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class LineBreakData implements TextRun {

	RunPropertiesData runProps;
	
	/**
	 * Treats the first child node as run properties whatever its name; with no children, runProps
	 * stays null.
	 */
	public LineBreakData(Node run, Hashtable<String, OfficeRelData> rels, int level) {
		if (run.getChildNodes().getLength() > 0) {
			runProps = new RunPropertiesData(run.getChildNodes().item(0), rels, level);
		}
	}
	
	public LineBreakData(SnowReader reader, Hashtable<String, OfficeRelData> rels, int level) {
		
		reader.forEachChildElement((n)->{
			switch(n) {
				case "rPr":
					runProps = new RunPropertiesData(reader, rels, level);
					break;
			}
		});
	}
	
	@Override
	public String toString() {
		// When paragraph text is joined into one string, a break shows as a double slash with
		// spaces around it.
		return " // ";
	}

	/**
	 * Create blank object - do not change any elements here
	 */
	private LineBreakData() {
	}
	
	@Override
	public LineBreakData copy() {
		LineBreakData obj = new LineBreakData();
		if (runProps != null) 
			obj.runProps = runProps.copy();
		
		return obj;
	}
}
