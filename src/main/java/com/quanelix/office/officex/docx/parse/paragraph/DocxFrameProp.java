package com.quanelix.office.officex.docx.parse.paragraph;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

import java.util.Objects;

import org.w3c.dom.Node;

/**
 * A text frame of a paragraph (w:framePr): its size in pixels, how its height is taken
 * (hRule: auto, atLeast, exact), what it is placed against on each axis and its position
 * (offset in pixels or alignment). Paragraphs with the same frame properties share one frame.
 * Word's "text" anchor is the column horizontally and the paragraph vertically.
 */
public class DocxFrameProp
{
	public enum HAnchorType { PARAGRAPH, COLUMN, MARGIN, PAGE }

	public enum VAnchorType { PARAGRAPH, TEXT, MARGIN, PAGE }

	/**
	 * Width and height stay 0 when w or h is absent.
	 */
	private Point size = new Point();
	private String hRule = "auto";
	/**
	 * Both anchors are null when the element does not give them.
	 */
	private HAnchorType hAnchor;
	private VAnchorType vAnchor;
	private Float xPosition;
	private Float yPosition;
	public String xAlign;
	public String yAlign;
	public String wrap;

	/**
	 * Used only by copy(), which sets every field.
	 */
	private DocxFrameProp()
	{
	}

	public DocxFrameProp(Node framePr, int dpi)
	{
		for (int i = 0; framePr.getAttributes() != null && i < framePr.getAttributes().getLength(); i++) {
			Node a = framePr.getAttributes().item(i);
			String name = a.getNodeName().substring(a.getNodeName().indexOf(':') + 1);
			String v = a.getNodeValue();
			switch (name) {
			case "w": size.setX(OfficeHelper.twipsToPixF(v, dpi)); break;
			case "h": size.setY(OfficeHelper.twipsToPixF(v, dpi)); break;
			case "hRule": hRule = v; break;
			// Any value other than page or margin, "text" included, maps to COLUMN. PARAGRAPH is
			// never set here.
			case "hAnchor": hAnchor = v.equals("page") ? HAnchorType.PAGE : v.equals("margin") ? HAnchorType.MARGIN : HAnchorType.COLUMN; break;
			// Any value other than page or margin, "text" included, maps to PARAGRAPH. TEXT is
			// never set here.
			case "vAnchor": vAnchor = v.equals("page") ? VAnchorType.PAGE : v.equals("margin") ? VAnchorType.MARGIN : VAnchorType.PARAGRAPH; break;
			case "x": xPosition = OfficeHelper.twipsToPixF(v, dpi); break;
			case "y": yPosition = OfficeHelper.twipsToPixF(v, dpi); break;
			case "xAlign": xAlign = v; break;
			case "yAlign": yAlign = v; break;
			case "wrap": wrap = v; break;
			}
		}
	}

	public Point getSize() { return size; }
	public String gethRule() { return hRule; }
	public HAnchorType getHAnchor() { return hAnchor; }
	public VAnchorType getVAnchor() { return vAnchor; }
	public Float getXPosition() { return xPosition; }
	public Float getYPosition() { return yPosition; }

	/** True when other describes the same frame (consecutive paragraphs then share it). */
	public boolean isSameFrame(DocxFrameProp other)
	{
		// Objects.equals compares the Float values and treats null on both sides as equal. Anchors
		// are enums, so == is enough.
		return other != null && size.equals(other.size) && Objects.equals(hRule, other.hRule)
				&& hAnchor == other.hAnchor && vAnchor == other.vAnchor
				&& Objects.equals(xPosition, other.xPosition) && Objects.equals(yPosition, other.yPosition)
				&& Objects.equals(xAlign, other.xAlign) && Objects.equals(yAlign, other.yAlign)
				&& Objects.equals(wrap, other.wrap);
	}

	public DocxFrameProp copy()
	{
		DocxFrameProp copy = new DocxFrameProp();
		// size is the only mutable field, so it alone goes through copy(). Strings, Floats and
		// enums are shared.
		copy.size = size.copy();
		copy.hRule = hRule;
		copy.hAnchor = hAnchor;
		copy.vAnchor = vAnchor;
		copy.xPosition = xPosition;
		copy.yPosition = yPosition;
		copy.xAlign = xAlign;
		copy.yAlign = yAlign;
		copy.wrap = wrap;
		return copy;
	}
}
