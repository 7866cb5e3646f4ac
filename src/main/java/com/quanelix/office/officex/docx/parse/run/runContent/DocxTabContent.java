package com.quanelix.office.officex.docx.parse.run.runContent;

/** A w:tab in a run: the text goes on at the next tab stop. */
public class DocxTabContent extends DocxRunContent
{
}
