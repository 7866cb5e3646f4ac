package com.quanelix.office.officex.docx.parse.run.runContent;

/** One piece of the content of a run (w:r): text, a tab, a break, a field, a drawing ... */
public abstract class DocxRunContent
{
}
