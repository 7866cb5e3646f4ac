package com.quanelix.office.officex.docx.parse.run.runContent;

/** The text of a w:t (or w:delText) element of a run, spaces kept. */
public class DocxTextContent extends DocxRunContent
{
	private String text = "";

	public DocxTextContent()
	{
	}

	public DocxTextContent(String text)
	{
		setText(text);
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		// text is never null. Null is stored as an empty string, so toString never returns null.
		this.text = text == null ? "" : text;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
