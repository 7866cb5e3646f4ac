package com.quanelix.office.officex.helper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Streaming XML reader over StAX. The reader always stands on one element (the
 * "current" element): after construction the root, inside a child callback that
 * child. Attribute names are local names (r:id is seen as id).
 */
public class SnowReader
{
	private final XMLStreamReader xml;
	// number of open elements seen so far
	private int depth;
	// attributes of the open elements, by depth
	private final java.util.ArrayList<String[][]> attrs = new java.util.ArrayList<String[][]>();
	// count of started elements; identifies the current element
	private long starts;
	// text of the current element once read by hasValue/value (which closes the element)
	private String text;
	/**
	 * Starts at -1 so it matches no element count, because starts is already 1 once the root is
	 * read.
	 */
	private long textStart = -1;

	public SnowReader(InputStream in)
	{
		try {
			XMLInputFactory f = XMLInputFactory.newInstance();
			// A DOCTYPE is not processed and external entities are not resolved while reading.
			f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
			xml = f.createXMLStreamReader(in);
			// This skips the prolog, comments and processing instructions up to the first start
			// tag; a document without one ends the loop at end of input.
			while (xml.hasNext() && xml.next() != XMLStreamConstants.START_ELEMENT) { }
			if (!xml.isStartElement())
				throw new IllegalArgumentException("no root element");
			started();
		} catch (XMLStreamException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private void started()
	{
		depth++;
		starts++;
		int n = xml.getAttributeCount();
		// rows: local names, values, qualified names, namespaces; the last row holds the element's
		// qualified name and namespace
		String[][] a = new String[5][n];
		for (int i = 0; i < n; i++) {
			a[0][i] = xml.getAttributeLocalName(i);
			a[1][i] = xml.getAttributeValue(i);
			String prefix = xml.getAttributePrefix(i);
			a[2][i] = prefix == null || prefix.isEmpty() ? a[0][i] : prefix + ":" + a[0][i];
			a[3][i] = xml.getAttributeNamespace(i);
		}
		// Row 4 replaces the n-long row made above and holds the element's own qualified name and
		// namespace, which element() needs to rebuild it.
		a[4] = new String[] { qName(), xml.getNamespaceURI() };
		while (attrs.size() <= depth) attrs.add(null);
		// The list is padded so index depth exists. Index 0 is never filled, and a slot left by a
		// closed element is overwritten by the next element at that depth.
		attrs.set(depth, a);
	}

	private String qName()
	{
		String prefix = xml.getPrefix();
		return prefix == null || prefix.isEmpty() ? xml.getLocalName() : prefix + ":" + xml.getLocalName();
	}

	// next event, keeping the depth; -1 at the end of the document
	private int step()
	{
		try {
			if (!xml.hasNext()) return -1;
			int ev = xml.next();
			if (ev == XMLStreamConstants.START_ELEMENT) started();
			else if (ev == XMLStreamConstants.END_ELEMENT) depth--;
			return ev;
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	// reads on until the element open at depth base is closed
	private void closeTo(int base)
	{
		// This stops once depth drops below base, which means the element opened at depth base has
		// been closed.
		while (depth >= base && step() != -1) { }
	}

	public void forEachChildElement(Consumer<String> action)
	{
		// value() already consumed this element's end tag, so reading on would walk the parent's
		// remaining children.
		if (textStart == starts) return; // the element was read whole by value()
		int base = depth;
		while (depth >= base) {
			int ev = step();
			if (ev == -1) return;
			if (ev == XMLStreamConstants.START_ELEMENT && depth == base + 1) {
				action.accept(xml.getLocalName());
				// This skips whatever of the child the action left unread. If the action read it
				// with value(), depth is already base and this returns at once.
				closeTo(base + 1);
			}
		}
	}

	public void forEachChildElement(Runnable action)
	{
		forEachChildElement((String name) -> action.run());
	}

	public void onFirstChildElement(Consumer<String> action)
	{
		boolean[] done = new boolean[1];
		forEachChildElement((String name) -> {
			if (!done[0]) {
				done[0] = true;
				action.accept(name);
			}
		});
	}

	public void onFirstChildElement(Runnable action)
	{
		onFirstChildElement((String name) -> action.run());
	}

	public void skipChildren()
	{
		forEachChildElement((String name) -> { });
	}

	public void forEachAttribute(BiConsumer<String, String> action)
	{
		String[][] a = currentAttrs();
		for (int i = 0; i < a[0].length; i++)
			action.accept(a[0][i], a[1][i]);
	}

	private String[][] currentAttrs()
	{
		// After readText the end tag is consumed and depth has dropped by one, so the element's
		// attributes sit one slot deeper.
		return attrs.get(textStart == starts ? depth + 1 : depth);
	}

	public String attrValueAt(int index)
	{
		String[][] a = currentAttrs();
		// An out-of-range index gives null instead of throwing.
		if (index < 0 || index >= a[1].length) return null;
		return a[1][index];
	}

	public HashMap<String, String> getAllAttributes()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		forEachAttribute((n, v) -> map.put(n, v));
		return map;
	}

	/** Reads the text of the current element (its direct text, up to its end tag). */
	private String readText()
	{
		if (textStart == starts) return text;
		int base = depth;
		StringBuilder sb = new StringBuilder();
		while (depth >= base) {
			int ev = step();
			if (ev == -1) break;
			// Only direct text counts; text inside child elements is stepped over.
			if (depth == base && (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA
					|| ev == XMLStreamConstants.SPACE || ev == XMLStreamConstants.ENTITY_REFERENCE))
				sb.append(xml.getText());
		}
		// the element is closed now: later calls for it answer from here
		text = sb.toString();
		textStart = starts;
		return text;
	}

	/**
	 * Reads the whole current element into a DOM element with its qualified names (a:solidFill),
	 * so that the DrawingML holders can parse it with their node constructors.
	 */
	public org.w3c.dom.Element toElement()
	{
		try {
			javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			org.w3c.dom.Document doc = f.newDocumentBuilder().newDocument();
			String[][] a = currentAttrs();
			org.w3c.dom.Element root = element(doc, a);
			doc.appendChild(root);
			// The element was already read by value(), so only its cached text can be added.
			if (textStart == starts) {
				if (text != null && text.length() > 0) root.appendChild(doc.createTextNode(text));
				return root;
			}
			java.util.ArrayDeque<org.w3c.dom.Element> open = new java.util.ArrayDeque<org.w3c.dom.Element>();
			open.push(root);
			int base = depth;
			while (depth >= base) {
				int ev = step();
				if (ev == -1) break;
				if (ev == XMLStreamConstants.START_ELEMENT) {
					// started() has just stored this child's attributes at the new depth.
					org.w3c.dom.Element e = element(doc, attrs.get(depth));
					open.peek().appendChild(e);
					open.push(e);
				} else if (ev == XMLStreamConstants.END_ELEMENT) {
					open.pop();
				} else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
					// line breaks and indentation between elements are not content
					String t = xml.getText();
					// Whitespace-only text is dropped only when it holds a line break, so a lone
					// space between runs is kept.
					if (!(t.trim().isEmpty() && (t.indexOf('\n') >= 0 || t.indexOf('\r') >= 0)))
						open.peek().appendChild(doc.createTextNode(t));
				}
			}
			// An empty cached text makes later value() calls return "" and forEachChildElement
			// return at once.
			text = "";
			textStart = starts;
			return root;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static org.w3c.dom.Element element(org.w3c.dom.Document doc, String[][] a)
	{
		org.w3c.dom.Element e = doc.createElementNS(a[4][1], a[4][0]);
		for (int i = 0; i < a[0].length; i++) {
			// Namespaced attributes keep their prefix through setAttributeNS; the rest are set by
			// plain name.
			if (a[3][i] != null && !a[3][i].isEmpty()) e.setAttributeNS(a[3][i], a[2][i], a[1][i]);
			else e.setAttribute(a[2][i], a[1][i]);
		}
		return e;
	}

	public boolean hasValue()
	{
		// This consumes the element, so children can no longer be visited afterwards.
		return readText().trim().length() > 0;
	}

	public String value()
	{
		return readText().trim();
	}

	public String valueNoTrim()
	{
		return readText();
	}

	@Override
	public String toString()
	{
		return "SnowReader[depth=" + depth + "]";
	}
}
