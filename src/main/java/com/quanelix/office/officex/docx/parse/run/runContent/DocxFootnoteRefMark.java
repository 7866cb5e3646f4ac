package com.quanelix.office.officex.docx.parse.run.runContent;

/** A w:footnoteRef: the number of the footnote, at the start of the footnote's own text. */
public class DocxFootnoteRefMark extends DocxRunContent
{
}
