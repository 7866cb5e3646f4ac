package com.quanelix.office.officex.xlsx.parse;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class XlsxStringItem {
	public String text;
	public ArrayList<XlsxRun> runs = new ArrayList<XlsxRun>();
	
	public XlsxStringItem(Node node) {
		for(int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node n = node.getChildNodes().item(i);
			if (n.getNodeName().equals("t")) {
				// An empty "t" element has no child and yields an empty string.
				Node t = n.getChildNodes().item(0);
				text = t != null ? t.getNodeValue() : "";
			} else if (n.getNodeName().equals("r")) {
				// Rich-text runs are collected in document order alongside any plain text.
				runs.add(new XlsxRun(n));
			}
		}
	}
}
