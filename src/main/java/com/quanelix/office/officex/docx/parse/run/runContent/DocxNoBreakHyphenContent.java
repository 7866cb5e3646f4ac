/*
 * Marker run content for a non-breaking hyphen; it carries no data.
 */
package com.quanelix.office.officex.docx.parse.run.runContent;

public class DocxNoBreakHyphenContent extends DocxRunContent{
	
	public DocxNoBreakHyphenContent()
	{
		
	}
}
