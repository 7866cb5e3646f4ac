/*
 * Holds per-section counts and flags plus eight edge specs, each allocated up front so callers can
 * set their fields without null checks.
 */
package com.quanelix.office;

class SectionLayout {
    int sectionIndex;
    int columnCount;
    int lineCount;
    int pageCount;
    int flags;
    EdgeSpec headerEdge = new EdgeSpec();
    EdgeSpec footerEdge = new EdgeSpec();
    EdgeSpec leftEdge = new EdgeSpec();
    EdgeSpec rightEdge = new EdgeSpec();
    EdgeSpec topEdge = new EdgeSpec();
    EdgeSpec bottomEdge = new EdgeSpec();
    EdgeSpec innerEdge = new EdgeSpec();
    EdgeSpec outerEdge = new EdgeSpec();
}
