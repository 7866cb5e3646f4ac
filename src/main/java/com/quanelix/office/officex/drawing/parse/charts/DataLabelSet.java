/*
 * Parses the group-level data label settings of a chart: the same display flags, number format,
 * styling and position that a single label carries, plus leader-line settings. Each dLbl child is
 * parsed into a DataLabel that overrides one point and is stored under its index. A later dLbl
 * with the same index replaces the earlier one. Any other child names are skipped.
 */
package com.quanelix.office.officex.drawing.parse.charts;

import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.HashMap;
import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataLabelSet {

	/**
	 * Keyed by DataLabel.getIndex(), so a dLbl without an idx child lands under key 0.
	 */
	public HashMap<Integer, DataLabel> dataLabels = new HashMap<>();
	private boolean deleted;
	private String formatCode;
	private boolean sourceLinked;
	private ShapePropertiesData shapeProps;
	public TextBodyData textBody;
	//dLblPos
	private String labelPosition;
	//dLbl contents
	public boolean showLegendKey,
		showVal,
		showCatName,
		showSerName,
		showPercent,
		showBubbleSize;
	public String separator;
	public boolean showLeaderLines;
	private ShapePropertiesData leaderLinesProps;
	
	public DataLabelSet(NodeList children, Hashtable<String, OfficeRelData> relations, int rIndex){
		for(Node node: OfficeHelper.list(children)){
			switch(OfficeHelper.getNodeName(node)){
			case "delete":
				this.deleted = OfficeHelper.parseBool(node);
				break;			
			case "numFmt":
				// Same rule as in DataLabel: numFmt makes the set source-linked unless its
				// sourceLinked attribute turns that off.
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
				this.textBody =  new TextBodyData(node, relations, rIndex);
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
					this.separator = node.getFirstChild().getNodeValue();
				}
				break;
			case "dLbl":
				// The dLbl's own children are passed along with the same relations and rIndex, so
				// its styling resolves against the same part.
				DataLabel lbl = new DataLabel(node.getChildNodes(), relations, rIndex);
				this.dataLabels.put(lbl.getIndex(), lbl);
				break;
			case "showLeaderLines":
				this.showLeaderLines = OfficeHelper.parseBool(node);
				break;
			case "leaderLines":
				if(node.hasChildNodes()){
					// Only the first child node of leaderLines is parsed as shape properties, and
					// any later children are not read.
					this.leaderLinesProps = new ShapePropertiesData(node.getFirstChild(), relations, rIndex);
				}
			break;
			}
		}
	}
}
