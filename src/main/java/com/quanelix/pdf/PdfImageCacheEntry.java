/*
 * Linked-list node holding an index and a PdfImage, chained through next.
 */
package com.quanelix.pdf;

public class PdfImageCacheEntry
{
	PdfImageCacheEntry next;
	int index;
	PdfImage imageData;
}
