/*
 * Parses a worksheet part in one pass over its top-level child elements, dispatching on each tag
 * name to fill public fields with sheet format, rows, cells, column ranges, merges, breaks,
 * drawings, controls and page settings. The private constructor runs first so that every
 * collection exists and the defaults are set before the lambdas write into them. Drawing and
 * control ids are resolved through relMap, while the other references are kept as raw ids. Each
 * row gets the default row height known at the moment it is read, so a height from sheetFormatPr
 * only reaches rows that come after it.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.Map2D;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;
import com.quanelix.office.officex.helper.VirtualMap;
import com.quanelix.office.officex.xlsx.render.XlsxConFmtRender;

import java.util.ArrayList;
import java.util.Hashtable;

public class XlsxWorksheetData extends XlsxSheetData
{
	/**
	 * Defaults for a sheet without sheetFormatPr: a base column width of 8 and a 15 point default
	 * row.
	 */
	private XlsxWorksheetData() {
		lastRow = 0;
		baseColWidth = 8;
		defaultRowPtSize = 15f;
		mergeCells = new ArrayList<XlsxIntRange>();
		confmts = new XlsxConFmtRender();
		controls = new ArrayList<>();
		tableParts = new ArrayList<>();
		rowBreaks = new ArrayList<>();
		colBreaks = new ArrayList<>();
		fitToPage = false;
		cols = new VirtualMap<XlsxCol>();
		rows = new VirtualMap<XlsxRow>();
		cells = new Map2D<Integer, Integer, XlsxCellData>();
		legacyDrawingTarget = "";
		drawingTarget="";
		hfDrawingTarget="";
	}

	public XlsxWorksheetData(SnowReader reader, Hashtable<String, OfficeRelData> relMap, int base )
	{
		this();
		// Converts the 15 point default to pixels against base before any element is read, so rows
		// get a height even when sheetFormatPr is absent.
		defaultRowHeight = OfficeHelper.pointsToPixF(defaultRowPtSize, base);

		reader.forEachChildElement((String childTagName) -> {
			switch (childTagName) {
			case "dimension": {
				dimension = new XlsxIntRange(reader);
				break;
			}
			case "sheetFormatPr": {
				reader.forEachAttribute((String angName, String angValue) -> {
					switch(angName) {
					case "baseColWidth": {
						baseColWidth = Integer.parseInt(angValue);
						break;
					}
					case "customHeight": {
						customHeight = OfficeHelper.stringToBool(angValue);
						break;
					}
					case "defaultColWidth": {
						defaultColCharacters = Float.parseFloat(angValue);
						break;
					}
					case "defaultRowHeight": {
						// The size is converted again through the unit-string helper. Because
						// defaultRowPtSize is a Float, 20 becomes "20.0pt", and the resulting
						// pixel height replaces the earlier default.
						defaultRowPtSize = Float.parseFloat(angValue);
						defaultRowHeight = OfficeHelper.unitsToPixF(defaultRowPtSize + "pt", base);
						break;
					}
					case "outlineLevelCol": {
						outlineLevelCol = Integer.parseInt(angValue);
						break;
					}
					case "outlineLevelRow": {
						outlineLevelRow = Integer.parseInt(angValue);
						break;
					}
					case "thickBottom": {
						thickBottom = OfficeHelper.stringToBool(angValue);
						break;
					}
					case "thickTop": {
						thickTop = OfficeHelper.stringToBool(angValue);
						break;
					}
					case "zeroHeight": {
						zeroHeight = OfficeHelper.stringToBool(angValue);
						break;
					}
					}
				});
				break;
			}
			case "sheetPr": {
				reader.forEachChildElement((String pTagName) -> {
					switch (pTagName) {
					case "tabColor": {
						reader.forEachAttribute((String apName, String apValue) -> {
							if(apName.equals("theme")) {
								defaultTheme = Integer.parseInt(apValue);
							}
						});
						break;
					}
					case "pageSetUpPr": {
						reader.forEachAttribute((String apName, String apValue) -> {
							if(apName.equals("fitToPage")) {
								fitToPage = OfficeHelper.stringToBool(apValue);
							}
						});
						break;
					}
					}
				});
				break;
			}
			case "cols": {
				reader.forEachChildElement((String colTagName) -> {
					// Each col element covers a column span, so it is stored once across min..max
					// in the virtual map.
					XlsxCol col = new XlsxCol(reader, base);
					cols.addAsRange(col, col.min, col.max);
				});
				break;
			}
			case "sheetData": {
				reader.forEachChildElement((String rowTagName) -> {
					// Each row is keyed as a one-element range at its own row number, and its
					// cells are read from the row's children right after it.
					XlsxRow row = new XlsxRow(reader, base, defaultRowHeight);
					rows.addAsRange(row,row.rowNumber,row.rowNumber);

					reader.forEachChildElement((String cellTagName) -> {
						XlsxCellData cellData = new XlsxCellData(reader);
						cells.put(cellData.rowNum, cellData.colNum, cellData);
						// lastRow and lastCol are counts, so a cell at row index 4 makes lastRow
						// at least 5. lastDataRow and lastDataCol stay indices and only count
						// cells that carry a value.
						lastRow = Math.max(lastRow, cellData.rowNum + 1);
						lastCol = Math.max(lastCol, cellData.colNum + 1);

						if(cellData.value != null)
						{
							lastDataRow = Math.max(lastDataRow, cellData.rowNum);
							lastDataCol = Math.max(lastDataCol, cellData.colNum);
						}
					});
				});
				break;
			}
			case "mergeCells": {
				// Each child is taken as one merged range; its tag name is not checked.
				reader.forEachChildElement(()-> {
					mergeCells.add(new XlsxIntRange(reader));
				});
				break;
			}
			case "conditionalFormatting": {
				confmts.addConditonalFormat(new XlsxConditionalFormatting(reader));	
				break;
			}
			case "pageMargins": {
				pageMargins = new XlsxMargins(reader, base);
				break;
			}
			case "pageSetup": {
				pageSetup = new XlsxPageSetup(reader);
				break;
			}
			case "headerFooter": {
				headerFooter = new XlsxHeaderFooterData(reader);
				break;
			}
			case "rowBreaks": {
				reader.forEachChildElement(() -> {
					this.rowBreaks.add(new PageBreak(reader));
				});
				break;
			}
			case "colBreaks": {
					reader.forEachChildElement(() -> {
						this.colBreaks.add(new PageBreak(reader));			
				});
				break;
			}
			case "drawing": {
				// The drawing id is looked up in relMap, and only a known id sets drawingTarget,
				// which otherwise stays empty.
				reader.forEachAttribute((String drpn, String drpv) -> {
					if(drpn.equals("id")) {
						if(relMap.containsKey(drpv)) {
							drawingTarget = relMap.get(drpv).target;
						}
					}
				});
				break;
			}
			case "legacyDrawing": {
				// Unlike drawing, the legacy drawing id is stored as it is, without a relMap
				// lookup.
				reader.forEachAttribute((String ldpn, String ldpv) -> {
					if(ldpn.equals("id")) {
						legacyDrawingTarget = ldpv;
					}
				});
				break;
			}
			case "legacyDrawingHF": {
				// Every attribute of this element is written into hfDrawingTarget, so the value of
				// the last attribute reported is the one kept.
				reader.forEachAttribute((String hdpn, String hdpv) -> {
					hfDrawingTarget = hdpv;
				});
				break;
			}
			case "picture": {
					reader.forEachAttribute((String pName, String pValue) -> {
						if(pName.equals("id"))
						{
							// Drops the first three characters of the id and parses the rest, so
							// rId3 gives 3; a non-numeric remainder throws NumberFormatException.
							picture = Integer.parseInt(pValue.substring(3));
						}
					});
				break;
			}
			case "controls": {
				reader.forEachChildElement(()->{
					XlsxControl ctrl = new XlsxControl(reader,relMap,base);
					controls.add(ctrl);
				});
				break;
			}
			case "tableParts": {
				reader.forEachChildElement(()->{
					// Takes the first attribute of each child as the table id and strips its first
					// three characters, the same way as for picture.
					int id = Integer.parseInt(reader.attrValueAt(0).substring(3));
					tableParts.add(id);
				});
				break;
			}
			case "AlternateContent": {
				// controls nested inside alternate content choices
				reader.forEachChildElement((String acPn) -> {
					if(acPn.equals("Choice")) {
						reader.forEachChildElement((String chPn) -> {
							if(chPn.equals("controls")) {
								reader.forEachChildElement((String ctPn) -> {
									if(ctPn.equals("AlternateContent")) {
										parseControlChoice(reader, relMap, base);
									}
								});
							}
						});
					}
				});
				break;
			}
			}
		});
	}

    /**
     * Reads one nested AlternateContent: each control under a Choice is parsed with relMap and
     * added to controls, the same list that direct controls elements fill.
     */
    private void parseControlChoice(SnowReader reader, Hashtable<String, OfficeRelData> relMap, int baseURI) {
    	reader.forEachChildElement((String acPn) -> {
    		if(acPn.equals("Choice")) {
				reader.forEachChildElement((String ctPn) -> {
					if(ctPn.equals("control")) {
						XlsxControl ctrl = new XlsxControl(reader,relMap,baseURI);
						controls.add(ctrl);
					}
				});
			}
		});
	}

	public int lastRow; //number of actual rows, not index
	public int lastCol = 0; //number of actual columns, not index
	public int lastDataRow; //index
	public int lastDataCol; //index
	public float lastMediaX, lastMediaY;

	public XlsxIntRange dimension;
	public float defaultRowHeight; // the pix size of a row with the height defaultRowPtSize
	public int baseColWidth, outlineLevelRow, outlineLevelCol;
	public Float defaultRowPtSize, defaultColCharacters;
	public boolean customHeight, thickBottom, thickTop, zeroHeight;

	public VirtualMap<XlsxCol> cols;
	public VirtualMap<XlsxRow> rows;
	public Map2D<Integer, Integer, XlsxCellData> cells;
	public ArrayList<XlsxIntRange> mergeCells;
	public ArrayList<PageBreak> rowBreaks;
	public ArrayList<PageBreak> colBreaks;

	public int picture;

	public XlsxIntRange printArea;
	public ArrayList<Object> oleObjects;
	public ArrayList<Integer> tableParts;

	/**
	 * Stays null unless sheetPr has a tabColor carrying a theme attribute.
	 */
	public Integer defaultTheme;
	public boolean fitToPage;

	public XlsxConFmtRender confmts;
	public ArrayList<XlsxControl> controls;

}
