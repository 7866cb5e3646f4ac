package com.quanelix.office.officex.docx.parse.paragraph;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

/**
 * A tab stop (w:tab): its kind (left, center, right, decimal, bar, clear), its position in
 * pixels from the start of the paragraph and the leader that fills the gap. A tab stop made
 * without an element is a default stop, which falls on the next multiple of the default tab
 * size.
 */
public class DocxTab
{
	/**
	 * Stays "default" when made without an element or when w:val is absent.
	 */
	public String val = "default";
	/**
	 * Null when the element gives no pos.
	 */
	public Float pos;
	public String leader;

	public DocxTab()
	{
	}

	public DocxTab(Node tab, int dpi)
	{
		for (int i = 0; tab.getAttributes() != null && i < tab.getAttributes().getLength(); i++) {
			Node a = tab.getAttributes().item(i);
			String name = a.getNodeName().substring(a.getNodeName().indexOf(':') + 1);
			switch (name) {
			case "val": val = a.getNodeValue(); break;
			case "pos": pos = OfficeHelper.twipsToPixF(a.getNodeValue(), dpi); break;
			case "leader": leader = a.getNodeValue(); break;
			}
		}
	}
}
