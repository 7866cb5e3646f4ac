/*
 * Checks how pieces of worksheet and drawing XML are read into cell, conditional-formatting,
 * defined-location and text-run objects. Cell tests wrap row markup in a sheetData element and
 * walk it with two nested loops over one shared SnowReader, building an XlsxCellData at each cell
 * element. The other tests build one object straight from a reader, a location string or a DOM
 * element and check the parsed fields.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Reads pieces of a worksheet part the way XlsxWorksheetData walks it: row by row, cell by cell. */
class XlsxSheetPartsTest {

    /**
     * Appended to each root element's start tag so every element read belongs to the spreadsheet
     * main namespace.
     */
    private static final String NS = " xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"";

    private static SnowReader reader(String xml) {
        return new SnowReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Returns the cells of all rows in document order; rows without cells add nothing.
     */
    private static ArrayList<XlsxCellData> cells(String sheetData) {
        SnowReader r = reader("<sheetData" + NS + ">" + sheetData + "</sheetData>");
        ArrayList<XlsxCellData> cells = new ArrayList<>();
        // The outer loop visits each row and the inner loop each cell; XlsxCellData reads from the
        // same reader r, so it must leave r at the end of its element or the loops would lose
        // their place.
        r.forEachChildElement((String row) -> r.forEachChildElement((String c) -> cells.add(new XlsxCellData(r))));
        return cells;
    }

    @Test
    void cellsOfRowsAreReadInOrderWithTheirReferences() {
        ArrayList<XlsxCellData> cells = cells(
                "<row r=\"1\"><c r=\"A1\" t=\"s\" s=\"2\"><v>0</v></c><c r=\"B1\"><v> 42.5 </v></c></row>"
                + "<row r=\"12\"><c r=\"AB12\" s=\"1\"/><c r=\"C12\" t=\"inlineStr\"><is><r><t>Hel</t></r><r><rPr><b/></rPr><t>lo </t></r></is></c></row>");
        assertEquals(4, cells.size());
        XlsxCellData a1 = cells.get(0), b1 = cells.get(1), ab12 = cells.get(2), c12 = cells.get(3);
        assertEquals("s", a1.type);
        assertEquals(2, a1.style.intValue());
        assertEquals("0", a1.value);
        // Rows and columns count from 1, so A1 gives row 1, column 1.
        assertEquals(1, a1.rowNum);
        assertEquals(1, a1.colNum);
        // a number is trimmed and counts as a number
        assertEquals("42.5", b1.value);
        assertTrue(b1.isNumber());
        // AB is column 28; a styled cell without a value shows nothing
        assertEquals(12, ab12.rowNum);
        assertEquals(28, ab12.colNum);
        assertNull(ab12.value);
        assertFalse(ab12.containsText());
        assertFalse(ab12.isNumber());
        // an inline string joins the text of its runs, spaces kept
        assertEquals("inlineStr", c12.type);
        assertEquals("Hello ", c12.value);
        assertFalse(c12.isNumber());
    }

    @Test
    void conditionalFormattingTakesEveryRangeOfItsSqrefAndItsRules() {
        SnowReader r = reader("<conditionalFormatting" + NS + " sqref=\"A1:B2 D4\">"
                + "<cfRule type=\"cellIs\" dxfId=\"3\" priority=\"1\" operator=\"equal\"><formula>\"Yes\"</formula></cfRule>"
                + "<cfRule type=\"containsText\" dxfId=\"1\" priority=\"2\" operator=\"containsText\" text=\"x\"><formula>NOT(ISERROR(SEARCH(\"x\",A1)))</formula></cfRule>"
                + "</conditionalFormatting>");
        XlsxConditionalFormatting cf = new XlsxConditionalFormatting(r);
        // The sqref value is split on spaces, so "A1:B2 D4" gives two ranges.
        assertEquals(2, cf.ranges.size());
        // X is the column: the bottom right of A1:B2 is column B, which is 2.
        assertEquals(2, (int) cf.ranges.get(0).getBottomRight().getX());
        // Y is the row: D4 starts on row 4.
        assertEquals(4, (int) cf.ranges.get(1).getTopLeft().getY());
        assertEquals(2, cf.cfRules.size());
        XlsxCfRule first = cf.cfRules.get(0);
        assertEquals(XlsxCfRule.RuleType.CELL_IS, first.type);
        assertEquals("equal", first.operator);
        // The formula text is kept as written, quotes included.
        assertEquals("\"Yes\"", first.formula);
        assertEquals(3, first.dxfId);
        assertEquals(XlsxCfRule.RuleType.CONTAINS_TEXT, cf.cfRules.get(1).type);
    }

    @Test
    void printAreaLocationsSplitSheetNameAndRange() {
        XlsxDefinedLocation plain = new XlsxDefinedLocation("Sheet1!$A$1:$C$30");
        assertEquals("Sheet1", plain.sheetName);
        assertEquals(3, (int) plain.range.getBottomRight().getX());
        assertEquals(30, (int) plain.range.getBottomRight().getY());

        // In a quoted sheet name a doubled apostrophe stands for one.
        XlsxDefinedLocation quoted = new XlsxDefinedLocation("'Bob''s data'!$B$2");
        assertEquals("Bob's data", quoted.sheetName);
        // Dollar signs are dropped, so $B$2 gives column 2.
        assertEquals(2, (int) quoted.range.getTopLeft().getX());

        // A location whose range part is #REF! gives a null range.
        assertNull(new XlsxDefinedLocation("Sheet1!#REF!").range);
    }

    @Test
    void anElementReadWholeLeavesItsSiblingsToTheLoop() {
        // the first cell's value is read through a nested element; the loop must still see the
        // second cell and the second row
        ArrayList<XlsxCellData> cells = cells("<row><c r=\"A1\"><f>1+1</f><v>2</v></c><c r=\"B1\"><v>3</v></c></row>"
                + "<row><c r=\"A2\"><v>4</v></c></row>");
        // Three cells, not fewer, shows the nested f element did not swallow B1 or the second row.
        assertEquals(3, cells.size());
        assertEquals("2", cells.get(0).value);
        assertEquals("3", cells.get(1).value);
        assertEquals(2, cells.get(2).rowNum);
    }

    @Test
    void runPropertiesLaidOverARunKeepWhatTheyLeaveUnset() throws Exception {
        // A default DocumentBuilderFactory is not namespace aware, so the undeclared a: prefix
        // parses as part of each element name.
        javax.xml.parsers.DocumentBuilder builder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
        XlsxDrRun base = new XlsxDrRun(builder.parse(new ByteArrayInputStream(
                "<a:r><a:rPr b=\"1\" sz=\"1400\" u=\"sng\"><a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></a:rPr><a:t>Title</a:t></a:r>"
                .getBytes(StandardCharsets.UTF_8))).getDocumentElement());
        XlsxDrRun italic = new XlsxDrRun(builder.parse(new ByteArrayInputStream(
                "<a:r><a:rPr i=\"1\"/></a:r>".getBytes(StandardCharsets.UTF_8))).getDocumentElement());
        // The italic run sets only i, so every other property of the result comes from base.
        XlsxDrRun both = base.applyProps(italic);
        assertTrue(both.italics);
        assertTrue(both.bold);
        // sz is in hundredths of a point: 1400 gives 14.0.
        assertEquals(14.0f, both.size);
        assertEquals("sng", both.underline);
        // The red channel of the base run's solid fill survives because the italic run sets no
        // fill.
        assertEquals(255, both.color.getRed());
        assertEquals("Title", both.text);
    }

    @Test
    void runWithEmptyTextIsRead() throws Exception {
        XlsxDrRun run = new XlsxDrRun(javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new ByteArrayInputStream("<a:r><a:rPr b=\"1\"/><a:t></a:t></a:r>".getBytes(StandardCharsets.UTF_8))).getDocumentElement());
        // An empty t element reads as an empty string, not null, and the run properties are still
        // read.
        assertEquals("", run.text);
        assertTrue(run.bold);
    }
}
