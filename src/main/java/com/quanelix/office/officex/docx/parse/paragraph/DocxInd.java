package com.quanelix.office.officex.docx.parse.paragraph;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

/**
 * Paragraph indentation (w:ind) in pixels: left and right indents, and either a first line
 * indent or a hanging indent. Values the element does not give stay null.
 */
public class DocxInd
{
	private Float left;
	private Float right;
	private Float firstLine;
	private Float hanging;

	/**
	 * An empty indentation: every value is null, so it overrides nothing when laid over another.
	 */
	public DocxInd()
	{
	}

	/** Reads a w:ind; start and end are the newer names of left and right. */
	public DocxInd(Node ind, int dpi)
	{
		for (int i = 0; ind.getAttributes() != null && i < ind.getAttributes().getLength(); i++) {
			Node a = ind.getAttributes().item(i);
			String name = a.getNodeName().substring(a.getNodeName().indexOf(':') + 1);
			float px = OfficeHelper.twipsToPixF(a.getNodeValue(), dpi);
			switch (name) {
			// When both left and start are present, the one read last wins.
			case "left": case "start": left = px; break;
			case "right": case "end": right = px; break;
			// firstLine and hanging are both kept as read. applyProps is where one clears the
			// other.
			case "firstLine": firstLine = px; break;
			case "hanging": hanging = px; break;
			}
		}
	}

	public Float getLeft() { return left; }
	public void setLeft(Float left) { this.left = left; }
	public Float getRight() { return right; }
	public void setRight(Float right) { this.right = right; }
	public Float getFirstLine() { return firstLine; }
	public void setFirstLine(Float firstLine) { this.firstLine = firstLine; }
	public Float getHanging() { return hanging; }
	public void setHanging(Float hanging) { this.hanging = hanging; }

	public DocxInd copy()
	{
		// All fields are immutable Floats, so copying the references gives an independent copy.
		DocxInd copy = new DocxInd();
		copy.left = left;
		copy.right = right;
		copy.firstLine = firstLine;
		copy.hanging = hanging;
		return copy;
	}
}
