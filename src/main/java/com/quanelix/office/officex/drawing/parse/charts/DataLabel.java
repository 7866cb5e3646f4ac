/*
 * Builds one chart data label from the children of its XML element by matching each child's name
 * and storing its value. Children with other names are ignored, and a repeated child overwrites
 * the earlier one. Text, layout, shape and text-body children go to their own parser classes along
 * with the relations table and rIndex, so the label is fully built once the constructor returns.
 */
package com.quanelix.office.officex.drawing.parse.charts;

import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataLabel {

	/**
	 * Taken from the idx child and left at 0 when there is none, so such labels all share key 0 in
	 * DataLabelSet's map.
	 */
	private int index;
	private boolean deleted;
	private LayoutProperties layout;
	private ChartText labelText;
	private String formatCode;
	private boolean sourceLinked;
	private ShapePropertiesData shapeProps;
	private TextBodyData textProps;
	//dLbl positioning
	private String labelPosition;
	//dLbl contents
	private boolean showLegendKey,
	showVal,
	showCatName,
	showSerName,
	showPercent,
	showBubbleSize;
	private String separator;
	

	public int getIndex() {
		return index;
	}

	/**
	 * Null until a tx child has been parsed, so check this before using getLabelText.
	 */
	public boolean hasLabelText() {
		return labelText != null;
	}

	public ChartText getLabelText() {
		return labelText;
	}

	public boolean hasLayoutProps(){
		return layout != null;
	}
	
	public LayoutProperties getLayoutProps(){
		return this.layout;
	}
	
	public DataLabel(NodeList children, Hashtable<String, OfficeRelData> relations, int rIndex){
		for(Node node: OfficeHelper.list(children)){
			switch(OfficeHelper.getNodeName(node)){
			case "idx":
				// Integer.parseInt throws NumberFormatException if the val text is not a whole
				// number, which stops the whole label from being built.
				this.index = Integer.parseInt(OfficeHelper.getVal(node));
				break;
			case "delete":
				this.deleted = OfficeHelper.parseBool(node);
				break;
			case "layout":
				this.layout = new LayoutProperties(node);
				break;
			case "tx":
				this.labelText = new ChartText(node.getChildNodes(), relations, rIndex);
				break;				
			case "numFmt":
				// A numFmt element counts as source-linked unless its sourceLinked attribute says
				// otherwise, so with no such attribute this stays true.
				this.sourceLinked = true;
				for(Node attr: OfficeHelper.listAttributes(node)){
					switch(OfficeHelper.getNodeName(attr)){
						case "formatCode":
							this.formatCode = attr.getNodeValue();
						break;
						case "sourceLinked":
							this.sourceLinked = OfficeHelper.stringToBool(attr.getNodeValue());
						break;
					}
				}
				break;
			case "spPr":
				this.shapeProps = new ShapePropertiesData(node, relations, rIndex);
				break;
			case "txPr":
				this.textProps =  new TextBodyData(node, relations, rIndex);
				break;				
			case "dLblPos":
				this.labelPosition =  OfficeHelper.getVal(node);
				break;
			case "showLegendKey":
				this.showLegendKey = OfficeHelper.parseBool(node);
				break;
			case "showVal":
				this.showVal = OfficeHelper.parseBool(node);
				break;
			case "showCatName":
				this.showCatName = OfficeHelper.parseBool(node);
				break;
			case "showSerName":
				this.showSerName = OfficeHelper.parseBool(node);
				break;
			case "showPercent":
				this.showPercent = OfficeHelper.parseBool(node);
				break;
			case "showBubbleSize":
				this.showBubbleSize = OfficeHelper.parseBool(node);
				break;
			case "separator":
				if(node.hasChildNodes()){
					// Takes the value of the first child node, which is the text directly inside
					// separator; an empty element leaves the field null.
					this.separator = node.getFirstChild().getNodeValue();
				}
				
			}
		}
	}

}
