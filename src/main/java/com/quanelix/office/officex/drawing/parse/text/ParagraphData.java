/*
 * Collects one paragraph as an ordered list of text runs, line breaks and fields, plus paragraph
 * properties and end-of-paragraph run properties. Children are added in document order, so
 * getContent and toString follow reading order. getContent returns the internal list itself, and
 * copy rebuilds that list from each run's own copy.
 */
package com.quanelix.office.officex.drawing.parse.text;

import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class ParagraphData {
	ArrayList<TextRun> runs = new ArrayList<TextRun>();
	
	public ParagraphPropertiesData properties;
	RunPropertiesData endRunProps;
	
	public ArrayList<TextRun> getContent() {
		return runs;
	}
	
	public ParagraphData(Node p, Hashtable<String, OfficeRelData> rels, int level) {
		String elem ;
		for (int i=0; i<p.getChildNodes().getLength(); i++) {
			Node run = p.getChildNodes().item(i);
			// Drops the namespace prefix, so a:r becomes r; a name without a colon gives indexOf
			// -1, and substring(0) keeps it whole.
			elem = run.getNodeName().substring(run.getNodeName().indexOf(":")+1);
			if (elem.equals("r")) {
				runs.add(new RunData(run, rels, level));
			} else if (elem.equals("br")) {
				runs.add(new LineBreakData(run, rels, level));
			} else if (elem.equals("fld")) {
				runs.add(new FieldData(run, rels, level));
			} else if (elem.equals("pPr")) {
				properties = new ParagraphPropertiesData(run, rels, level);
			} else if (elem.equals("endParaRPr")) {
				endRunProps = new RunPropertiesData(run, rels, level);
			}
		}
	}
	
	public ParagraphData(SnowReader reader, Hashtable<String, OfficeRelData> rels, int level) {

		// The reader already reports names without a prefix, so no stripping is needed here.
		reader.forEachChildElement((n)->{
			switch(n) {
				case "r":
					runs.add(new RunData(reader, rels, level));
					break;
				case "br":
					runs.add(new LineBreakData(reader, rels, level));
					break;
				case "fld":
					runs.add(new FieldData(reader, rels, level));
					break;
				case "pPr":
					properties = new ParagraphPropertiesData(reader, rels, level);
					break;
				case "endParaRPr":
					endRunProps = new RunPropertiesData(reader, rels, level);
					break;
			}
		});
	}
	
	@Override
	public String toString() {
		// Joins each run's toString with no separator between them.
		String ret = "";
		for (TextRun r : runs) {
			ret += r.toString();
		}
		
		return ret;
	}

	/**
	 * Create blank object - do not change any elements here
	 */
	public ParagraphData() {
	}
	
	public ParagraphData copy() {
		ParagraphData obj = new ParagraphData();
		for (TextRun run : runs) {
			// Each run copies itself through TextRun.copy, so the new list holds new run objects
			// in the same order.
			obj.runs.add(run.copy());
		}
		if (properties != null) 
			obj.properties = properties.copy();
		if (endRunProps != null) 
			obj.endRunProps = endRunProps.copy();
		
		return obj;
	}
}
