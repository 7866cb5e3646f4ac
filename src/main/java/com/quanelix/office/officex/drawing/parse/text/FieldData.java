/*
 * Holds one text field from a drawing paragraph: its id and type attributes, optional run and
 * paragraph properties, and its text. It is filled either from a DOM node or from a streaming
 * SnowReader. copy returns a separate instance whose property objects are copied through their own
 * copy methods.
 */
package com.quanelix.office.officex.drawing.parse.text;

import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class FieldData implements TextRun {
	String fieldId;
	private String fieldType;
	public RunPropertiesData runProps;
	ParagraphPropertiesData paragraphProps;
	public String content;
	
	public String getType() {
		return fieldType;
	}
	
	/**
	 * Attributes are matched by exact name, and children only by their prefixed names a:rPr, a:pPr
	 * and a:t; if a child repeats, the later one overwrites the earlier.
	 */
	public FieldData(Node fld, Hashtable<String, OfficeRelData> rels, int level) {
		for (int i=0; i<fld.getAttributes().getLength(); i++) {
			Node attr = fld.getAttributes().item(i);
			
			if (attr.getNodeName().equals("id")) {
				fieldId = attr.getNodeValue();
			} else if (attr.getNodeName().equals("type")) {
				fieldType = attr.getNodeValue();
			}
		}

		for (int i=0; i<fld.getChildNodes().getLength(); i++) {
			Node child = fld.getChildNodes().item(i);
			
			if (child.getNodeName().equals("a:rPr")) {
				runProps = new RunPropertiesData(child, rels, level);
			} else if (child.getNodeName().equals("a:pPr")) {
				paragraphProps = new ParagraphPropertiesData(child, rels, level);
			} else if (child.getNodeName().equals("a:t")) {
				// Only the first child node of a:t is read, so an empty a:t leaves content null.
				if (child.getChildNodes().getLength() > 0) {
					content = child.getChildNodes().item(0).getNodeValue();
				}
			}
		}
	}
	
	/**
	 * The reader reports child names without a prefix, so matching is on rPr, pPr and t. The
	 * nested constructors are handed the same reader so they can read that child.
	 */
	public FieldData(SnowReader reader, Hashtable<String, OfficeRelData> rels, int level) {
		
		reader.forEachAttribute((n, v)->{
			switch(n) {
				case "id":
					this.fieldId = v;
					break;
				case "type":
					this.fieldType = v;
					break;
			}
		});
		
		reader.forEachChildElement((n)->{
			switch(n) {
				case "rPr":
					runProps = new RunPropertiesData(reader, rels, level);
					break;
				case "pPr":
					paragraphProps = new ParagraphPropertiesData(reader, rels, level);
					break;
				case "t":
					if (reader.hasValue()) {
						content = reader.value();
					}
					break;
			}
		});
		
	}
	
	@Override
	public String toString() {
		// Returns only the field text, so a field without a:t gives null.
		return content;
	}

	/**
	 * Create blank object - do not change any elements here
	 */
	private FieldData() {
	}
	
	@Override
	public FieldData copy() {
		// Strings are reused because they are immutable, while run and paragraph properties are
		// duplicated through copy.
		FieldData obj = new FieldData();
		if (fieldId != null) 
			obj.fieldId = fieldId;
		if (fieldType != null) 
			obj.fieldType = fieldType;
		if (runProps != null) 
			obj.runProps = runProps.copy();
		if (paragraphProps != null) 
			obj.paragraphProps = paragraphProps.copy();
		if (content != null) 
			obj.content = content;
		
		return obj;
	}
}
