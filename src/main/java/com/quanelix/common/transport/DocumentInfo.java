package com.quanelix.common.transport;

import Snow.SnowXMLParser;

import java.util.Vector;

/**
 * Names a document: its id, which says whether two entries are the same document, and the name
 * shown for it in lists.
 */
public class DocumentInfo implements XMLEncodable {

	/**
	 * Must not be null; equals and hashCode call methods on it.
	 */
	private final String documentId;
	private final String displayName;

	public DocumentInfo(String documentId, String displayName) {
		this.documentId = documentId;
		this.displayName = displayName;
	}

	public String getDocumentId() {
		return documentId;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Two entries with the same id but different display names are equal.
	 */
	public boolean equals(Object obj) {
		return obj instanceof DocumentInfo && documentId.equals(((DocumentInfo) obj).documentId);
	}

	public int hashCode() {
		return documentId.hashCode();
	}

	/**
	 * Lists show the display name.
	 */
	public String toString() {
		return displayName;
	}

	public String toXML() {
		// Both fields must be non-null here, because escape calls replace on them.
		return "<DocumentInfo><DocumentId>" + escape(documentId) + "</DocumentId><DisplayName>"
				+ escape(displayName) + "</DisplayName></DocumentInfo>\n";
	}

	/**
	 * Reads every DocumentInfo element of the text, in order.
	 */
	public static DocumentInfo[] createArrayFromXML(String xml) {
		Vector infos = new Vector();
		int start = xml.indexOf("<DocumentInfo>");
		while (start >= 0) {
			int end = xml.indexOf("</DocumentInfo>", start);
			String element = xml.substring(start, end);
			infos.addElement(new DocumentInfo(unescape(SnowXMLParser.getSingleValue(element, "DocumentId")),
					unescape(SnowXMLParser.getSingleValue(element, "DisplayName"))));
			// The next search starts at the end of this element, so elements are read in document
			// order.
			start = xml.indexOf("<DocumentInfo>", end);
		}
		DocumentInfo[] result = new DocumentInfo[infos.size()];
		infos.copyInto(result);
		return result;
	}

	private static String escape(String text) {
		// The & is replaced first so the & inside &lt; and &gt; is not escaped a second time. For
		// example, "a<b" becomes "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String text) {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}
}
