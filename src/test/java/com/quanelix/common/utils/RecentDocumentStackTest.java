/*
 * Adds four documents to a stack that holds two, with one id repeated. It checks that the XML from
 * toXML reads back newest first, with the repeated document moved up under its latest name and the
 * oldest dropped.
 */
package com.quanelix.common.utils;

import com.quanelix.common.transport.DocumentInfo;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RecentDocumentStackTest {

    @Test
    void survivesAWriteAndARead() {
        RecentDocumentStack stack = new RecentDocumentStack(2);
        stack.addDocument(new DocumentInfo("a.tif", "A & <first>"));
        stack.addDocument(new DocumentInfo("b.pdf", "B"));
        stack.addDocument(new DocumentInfo("a.tif", "A again"));
        // After this add the stack holds c and then a; b, now the oldest, is dropped.
        stack.addDocument(new DocumentInfo("c.doc", "C"));

        RecentDocumentStack read = RecentDocumentStack.readFromXML(stack.toXML());

        assertEquals(2, read.size());
        assertEquals("c.doc", ((DocumentInfo) read.elementAt(0)).getDocumentId());
        assertEquals("a.tif", ((DocumentInfo) read.elementAt(1)).getDocumentId());
        assertEquals("A again", ((DocumentInfo) read.elementAt(1)).getDisplayName());
    }
}
