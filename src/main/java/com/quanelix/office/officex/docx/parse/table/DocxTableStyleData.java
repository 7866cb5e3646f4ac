/*
 * Holds the formatting a table style contributes: band sizes, the style type, and optional
 * paragraph, run, table, cell and row property sets. The Node constructor fills these from the
 * children of a style element and converts lengths using the given dpi. copy builds an independent
 * copy by calling copy on each non-null property set. applyProps layers another style over a copy
 * of this one, so two styles can be combined without changing either input.
 */
package com.quanelix.office.officex.docx.parse.table;

import com.quanelix.office.officex.docx.parse.paragraph.DocxParagraphProperties;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class DocxTableStyleData implements Cloneable {
	/**
	 * Band sizes stay null unless the matching element is present, which lets applyProps tell an
	 * unset value from a set one.
	 */
	Integer colBandSize;
	Integer rowBandSize;
	private String type;
	DocxParagraphProperties paragraphProps;
	DocxRunData runProps;
	DocxTableData tableProps;
	public DocxTableCellData tcPr;
	DocxTableRowData rowProps;
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public DocxTableStyleData(Node tblStyle, int dpi){
		// The w:type attribute is read first. The loop then matches children by their full
		// prefixed names, and a repeated child replaces the value parsed from an earlier one.
		this.setType(tblStyle.getAttributes().getNamedItem("w:type").getNodeValue());
		for (int i=0 ; i < tblStyle.getChildNodes().getLength() ; i++){
			Node currentNode = tblStyle.getChildNodes().item(i);
				
			if (currentNode.getNodeName().equals("w:tblStyleRowBandSize")){
				rowBandSize = Integer.parseInt(currentNode.getAttributes().getNamedItem("w:val").getNodeValue());
			}
			
			else if (currentNode.getNodeName().equals("w:tblStyleColBandSize")){
				colBandSize = Integer.parseInt(currentNode.getAttributes().getNamedItem("w:val").getNodeValue());
			}
			
			else if (currentNode.getNodeName().equals("w:pPr")){
				// Style paragraph properties get an empty relationships table, because this
				// constructor receives none.
				paragraphProps = new DocxParagraphProperties(currentNode, new Hashtable<String, OfficeRelData>(), dpi);
			}
			
			else if (currentNode.getNodeName().equals("w:rPr")){
				runProps = new DocxRunData(currentNode, dpi);
			}
			
			else if (currentNode.getNodeName().equals("w:tblPr")){
				tableProps = new DocxTableData(currentNode, dpi);
			}
			
			else if (currentNode.getNodeName().equals("w:tcPr")){
				tcPr = DocxTableCellData.createFromNode(currentNode, dpi);
			}
			
			else if (currentNode.getNodeName().equals("w:trPr")){
				rowProps = new DocxTableRowData(currentNode, dpi);
			}
		}
	}
	
	public DocxTableStyleData(){
		
	}
	
	/**
	 * Delegates to copy rather than Object.clone, so nested property objects are copied as well.
	 */
	@Override
	public Object clone() {
		return this.copy();
	}
	
	public DocxTableStyleData copy(){
		DocxTableStyleData clone = new DocxTableStyleData();
		clone.colBandSize = this.colBandSize;
		clone.rowBandSize = this.rowBandSize;
		clone.setType(this.type);
		clone.paragraphProps = (this.paragraphProps == null)? null : this.paragraphProps.copy();
		clone.runProps = (this.runProps == null)? null : this.runProps.copy();
		clone.tableProps = (this.tableProps == null)? null : this.tableProps.copy();
		clone.tcPr = (this.tcPr == null)? null : this.tcPr.copy();
		clone.rowProps = (this.rowProps == null)? null: this.rowProps.copy();
		return clone;
	}
	
	/**
	 * Returns a merge in which each non-null field of other overrides this one, and nested
	 * property sets are merged through their own applyProps; neither this nor other is changed.
	 * For example, with this.rowBandSize 1 and other.rowBandSize null the result keeps 1, and if
	 * other has 2 the result has 2. A null other yields a plain copy.
	 */
	public DocxTableStyleData applyProps(DocxTableStyleData other){
		DocxTableStyleData out = this.copy();
		if (other == null) return out;
		if (other.colBandSize != null){
			out.colBandSize = other.colBandSize;
		}
		
		if (other.rowBandSize != null){
			out.rowBandSize = other.rowBandSize;
		}
		
		if (other.type != null){
			out.type = other.type;
		}
		
		if (other.paragraphProps != null){
			// When only other has this property set, a copy is taken so the result does not share
			// the object with other.
			if (out.paragraphProps == null) out.paragraphProps = other.paragraphProps.copy();
			else out.paragraphProps = out.paragraphProps.applyProps(other.paragraphProps);
		}
		
		if (other.runProps != null){
			if (out.runProps == null) out.runProps = other.runProps.copy();
			else out.runProps = out.runProps.applyProps(other.runProps);
		}
		
		if (other.tableProps != null){
			if (out.tableProps == null) out.tableProps = other.tableProps.copy();
			else out.tableProps = out.tableProps.applyProps(other.tableProps);
		}
		
		if (other.tcPr != null){
			if (out.tcPr == null) out.tcPr = other.tcPr.copy();
			else out.tcPr = out.tcPr.applyProps(other.tcPr);
		}
		

		if (other.rowProps != null){
			if (out.rowProps == null) out.rowProps = other.rowProps.copy();
			else out.rowProps = out.rowProps.applyProps(other.rowProps);
		}
		
		
		return out;
		
	}
}
