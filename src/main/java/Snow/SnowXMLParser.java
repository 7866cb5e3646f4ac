package Snow;

/**
 * Minimal reader for the flat XML the SDK writes itself (no attributes, no nesting of a tag in
 * itself).
 */
public class SnowXMLParser
{
	/**
	 * Returns the text between the first &lt;tag&gt; and the &lt;/tag&gt; after it, unescaped as
	 * written; null when the element is missing.
	 */
	public static String getSingleValue(String xml, String tag)
	{
		String open = "<" + tag + ">";
		int start = xml.indexOf(open);
		if (start < 0)
			return null;
		start += open.length();
		int end = xml.indexOf("</" + tag + ">", start);
		if (end < 0)
			return null;
		return xml.substring(start, end);
	}
}
