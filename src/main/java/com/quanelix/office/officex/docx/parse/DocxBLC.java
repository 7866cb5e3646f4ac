/*
 * Declares no methods, so it serves only as a type marker.
 */
package com.quanelix.office.officex.docx.parse;

public interface DocxBLC {
}
