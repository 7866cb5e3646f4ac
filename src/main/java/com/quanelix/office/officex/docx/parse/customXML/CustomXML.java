package com.quanelix.office.officex.docx.parse.customXML;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * A custom XML part that content controls of the document are bound to. searchPath gives the
 * text of the element a binding's XPath (w:xpath) selects.
 */
public class CustomXML
{
	private static final Pattern STEP = Pattern.compile("(/+)(?:[A-Za-z_][\\w.-]*:)?([A-Za-z_][\\w.-]*)");

	private final Node root;

	public CustomXML(Node root)
	{
		this.root = root;
	}

	/**
	 * The text the XPath selects, or "" when it selects nothing. The binding's namespace
	 * prefixes (ns0:) are declared elsewhere, so each step is matched by local name.
	 */
	public String searchPath(String xpath)
	{
		Matcher m = STEP.matcher(xpath);
		StringBuffer local = new StringBuffer();
		while (m.find())
			m.appendReplacement(local, Matcher.quoteReplacement(m.group(1) + "*[local-name()='" + m.group(2) + "']"));
		m.appendTail(local);
		try {
			// Absolute paths are resolved from the owning document; a node with no owner document,
			// such as a Document itself, is used directly.
			Node context = root.getOwnerDocument() != null ? root.getOwnerDocument() : root;
			String text = (String) XPathFactory.newInstance().newXPath().evaluate(local.toString(), context, XPathConstants.STRING);
			return text == null ? "" : text;
		} catch (XPathExpressionException e) {
			return "";
		}
	}
}
