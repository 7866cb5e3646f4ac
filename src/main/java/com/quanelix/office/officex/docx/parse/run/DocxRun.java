package com.quanelix.office.officex.docx.parse.run;

import com.quanelix.office.officex.docx.parse.run.runContent.DocxRunContent;

import java.util.ArrayList;

/**
 * A run of a paragraph (w:r): its run properties and its content pieces in order. A run made
 * for a list number or bullet is marked as the numbering run; a run inside a hyperlink is
 * marked as a hyperlink.
 */
public class DocxRun
{
	/**
	 * Starts with empty run properties, so runData is not null.
	 */
	public DocxRunData runData = new DocxRunData();
	public ArrayList<DocxRunContent> runParts = new ArrayList<DocxRunContent>();
	/**
	 * Both flags stay false unless the code building the run sets them.
	 */
	public boolean isNumberingRun;
	public boolean isHyperlink;

	public DocxRun()
	{
	}
}
