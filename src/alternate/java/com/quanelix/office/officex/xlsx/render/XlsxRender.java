/*
 * Turns a parsed workbook into pages. Each worksheet or chartsheet, in workbook order, is built,
 * linked to its drawings and charts through the parsed relationship tables, rendered, and its
 * pages appended to renderedPages. Relationship targets are matched by substring. Their file
 * names, without folder or extension, are used as keys into the document's drawing, chart and VML
 * tables. numberOfPages counts pages across all sheets and gives each worksheet its first page
 * number.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficeRender;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.xlsx.parse.XlsxCol;
import com.quanelix.office.officex.xlsx.parse.XlsxDocument;
import com.quanelix.office.officex.xlsx.parse.XlsxDrawingAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxSheetData;
import com.quanelix.office.officex.xlsx.parse.XlsxTheme;
import com.quanelix.office.officex.xlsx.parse.XlsxVmlDrawing;
import com.quanelix.office.officex.xlsx.parse.XlsxWorksheetData;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChartsheetData;

import java.util.ArrayList;
import java.util.Hashtable;

public class XlsxRender extends OfficeRender {
	
	public XlsxDocument parsedDocument;
	public ArrayList<XlsxPage>  renderedPages;
	public XlsxPage currPage;
	public String currSheetName;
	public XlsxSheet currSheet;
	private double pageHeight;
	private double pageWidth;
	public Hashtable<String, Hashtable<Integer, XlsxCol>> customColumnMarkers;
	public ArrayList<XlsxSheet> sheets;
	/**
	 * Resolution and bits per pixel come from the parsed document; the page size given here is
	 * passed to each worksheet.
	 */
	public XlsxRender(double pageWidth, double pageHeight, XlsxDocument documentToRenderFrom){
		this.parsedDocument = documentToRenderFrom;
		this.setResolution(parsedDocument.resolution);
		this.setBitsPerPixel(parsedDocument.bitsPerPixel);
		this.customColumnMarkers = new Hashtable<String, Hashtable<Integer,XlsxCol>>();
		this.numberOfPages = 0;
		this.pageHeight = pageHeight;
		this.pageWidth = pageWidth;
		this.sheets = new ArrayList<XlsxSheet>();
		
	}
	@Override
	public void renderDocument(){
		// Page counting starts again at 0 on each call.
		numberOfPages = 0;
		renderedPages = new ArrayList<XlsxPage>();
		for(XlsxSheetData sheetInfo: parsedDocument.parsedSheetsInOrder){
			if(sheetInfo instanceof XlsxWorksheetData){
				// The pages counted so far are passed in, so each worksheet's pages follow those
				// of earlier sheets.
				XlsxWorksheet currSheet = new XlsxWorksheet((XlsxWorksheetData)sheetInfo, parsedDocument.styleSheet, sheetInfo.getName(),
							pageWidth, pageHeight, this.getResolution(), numberOfPages);
				currSheet.regularDrawings = getRegularDrawings(sheetInfo.getName());
				currSheet.calcPageCount();
				// Setup runs before render, so every field it assigns is in place when rendering
				// starts.
				setupWorksheet(currSheet);
				currSheet.render();
				sheets.add(currSheet);
				// Every value in the worksheet's pages map is added, in that map's iteration
				// order.
				renderedPages.addAll(currSheet.pages.values());	
				numberOfPages += currSheet.pageCount;
			}
			else if(sheetInfo instanceof XlsxChartsheetData){
				XlsxChartSheet currSheet = new XlsxChartSheet((XlsxChartsheetData)sheetInfo, this, XlsxTheme.getInstance());
				setupChartSheet(currSheet);
				currSheet.render();
				sheets.add(currSheet);
				numberOfPages += currSheet.pageCount;
				renderedPages.add(currSheet.getChartPage());
			}
		}
	}
	private void setupWorksheet(XlsxWorksheet worksheetToSetup){
		// Assigned first, because findVmlDrawing and getVmlRels both read it.
		worksheetToSetup.vmlSheetName = findVmlSheetName(worksheetToSetup.sheetName);
		worksheetToSetup.vmlDrawing = findVmlDrawing(worksheetToSetup);
		worksheetToSetup.vmlRels = getVmlRels(worksheetToSetup);
		worksheetToSetup.regularDrawings = getRegularDrawings(worksheetToSetup.sheetName);
		worksheetToSetup.theme = parsedDocument.theme;
		worksheetToSetup.sharedStrings = this.parsedDocument.sharedStrings;
		worksheetToSetup.drawRelData = parsedDocument.drawingRels.get(findDrawingName(worksheetToSetup.sheetName));
		worksheetToSetup.charts = parsedDocument.charts;
		worksheetToSetup.hasBeenSetup = true;
	}
	
	private void setupChartSheet(XlsxChartSheet sheetToSetup){
		String relationshipName = sheetToSetup.chartsheetData.sheetName;
		// Drawing and chart names come from the chartsheet's and the drawing's relationships.
		String drawingName = findRelTargetName(parsedDocument.chartsheetRels.get(relationshipName), "drawing");
		String chartName = findRelTargetName(parsedDocument.drawingRels.get(drawingName), "chart");
		sheetToSetup.drawingRels = parsedDocument.chartsheetRels.get(relationshipName);
		sheetToSetup.anchors = getChartsheetDrawings(relationshipName);
		sheetToSetup.sheetRels = parsedDocument.drawingRels.get(drawingName);
		sheetToSetup.chartData = parsedDocument.charts.get(chartName);
		
	}
	/**
	 * Among the targets that contain kind but not vmlDrawing, the last one found in iteration
	 * order wins; its name is the text between the last slash and .xml. Example:
	 * ../charts/chart2.xml with kind chart gives chart2. An empty string is returned when nothing
	 * matches, or when .xml does not come after the slash.
	 */
	private String findRelTargetName(Hashtable<Integer, OfficeRelData> rels, String kind){
		String name = "";
		if(rels != null){
			for(OfficeRelData data: rels.values()){
				if(data.target.contains(kind) && !data.target.contains("vmlDrawing")){
					int start = data.target.lastIndexOf("/") + 1;
					int end = data.target.indexOf(".xml");
					if(end > start){
						name = data.target.substring(start, end);
					}
				}
			}
		}
		return name;
	}
	private XlsxVmlDrawing findVmlDrawing(XlsxWorksheet parentWorksheet){
		if(parentWorksheet.vmlSheetName != null){
			//pull relationship name out from the name itself
			int start = parentWorksheet.vmlSheetName.lastIndexOf("/drawings") + 10;
			int end = parentWorksheet.vmlSheetName.indexOf(".vml");
			String relationshipName= "";
			if((start > 0)&&(end > 0)){  
				relationshipName = parentWorksheet.vmlSheetName.substring(start, end);
			}
			return parsedDocument.vmlDrawingList.get(relationshipName);
		}
		return null;
	}
	/**
	 * Returns the target of the last worksheet relationship whose path contains .vml, or an empty
	 * string. For an unknown sheet, getWorksheetRels returns an empty table, so the loop runs zero
	 * times.
	 */
	private String findVmlSheetName(String lookupName){
		
		String nameOfVml = "";
		Hashtable<Integer, OfficeRelData> vmlData = getWorksheetRels(lookupName);
		for(OfficeRelData relationship: vmlData.values()){
			if(relationship.target.contains(".vml")){
				nameOfVml = relationship.target;
			}
		}
		return nameOfVml;
	}
	private Hashtable<Integer, OfficeRelData> getWorksheetRels(String sheetName){
		Hashtable<Integer, OfficeRelData> sheetRelData = new Hashtable<Integer, OfficeRelData>();
		if(parsedDocument.worksheetRels.containsKey(sheetName)){
			sheetRelData= parsedDocument.worksheetRels.get(sheetName);
		}
		return sheetRelData;
	}
	/**
	 * Collects anchors from every non-VML drawing that the sheet's relationships point to. The +1
	 * drops the slash found by lastIndexOf; for ../drawings/drawing1.xml the last match is the one
	 * before drawing1, which gives the key drawing1.
	 */
	private ArrayList<XlsxDrawingAnchor> getRegularDrawings(String nameOfSheet) {
		ArrayList<XlsxDrawingAnchor> anchors = new ArrayList<XlsxDrawingAnchor>();
		Hashtable<Integer, OfficeRelData> drawings = parsedDocument.worksheetRels.get(nameOfSheet);
		if(drawings != null){
			for(OfficeRelData data: drawings.values()){
				if(data.target.contains("drawing")){
					if(!data.target.contains("vmlDrawing")){
						int start = data.target.lastIndexOf("/drawing") + 1;
						int end = data.target.indexOf(".xml");
						String relationshipToUse = data.target.substring(start, end);
						if(parsedDocument.drawings.containsKey(relationshipToUse)){
							anchors.addAll(parsedDocument.drawings.get(relationshipToUse));
						}
					}
				}
			}
		}
		return anchors;
	}
	
	/**
	 * Same lookup as getRegularDrawings, but reading the chartsheet relationships.
	 */
	private ArrayList<XlsxDrawingAnchor> getChartsheetDrawings(String nameOfSheet) {
		ArrayList<XlsxDrawingAnchor> anchors = new ArrayList<XlsxDrawingAnchor>();
		Hashtable<Integer, OfficeRelData> xlsxWorksheetRels = parsedDocument.chartsheetRels.get(nameOfSheet);
		if(xlsxWorksheetRels != null){
			for(OfficeRelData data: xlsxWorksheetRels.values()){
				if(data.target.contains("drawing")){
					if(!data.target.contains("vmlDrawing")){
						int start = data.target.lastIndexOf("/drawing") + 1;
						int end = data.target.indexOf(".xml");
						String relationshipToUse = data.target.substring(start, end);
						if(parsedDocument.drawings.containsKey(relationshipToUse)){
							anchors.addAll(parsedDocument.drawings.get(relationshipToUse));
						}
					}
				}
			}
		}
		return anchors;
	}
	/**
	 * Extracts the name the same way as findVmlDrawing, then looks it up in drawingRels to get the
	 * VML drawing's own relationships.
	 */
	private Hashtable<Integer, OfficeRelData> getVmlRels(XlsxWorksheet parentWorksheet){
			if(parentWorksheet.vmlSheetName != null){
				//pull relationship name out from the name itself
				int start = parentWorksheet.vmlSheetName.lastIndexOf("/drawings") + 10;
				int end = parentWorksheet.vmlSheetName.indexOf(".vml");
				String relationshipName= "";
				if((start > 0)&&(end > 0)){  
					relationshipName = parentWorksheet.vmlSheetName.substring(start, end);
				}
				return parsedDocument.drawingRels.get(relationshipName);
			}
			return null;
	}
	
	/**
	 * Returns the file name, without folder or .xml, of the last non-VML drawing target found in
	 * iteration order.
	 */
	private String findDrawingName(String sheetName){
		String drawingName = "";
		Hashtable<Integer, OfficeRelData> tempSheetRels = parsedDocument.worksheetRels.get(sheetName);
		if(tempSheetRels != null){
			for(OfficeRelData data: tempSheetRels.values()){
				if(data.target.contains("drawing")){
					if(!data.target.contains("vmlDrawing")){
						int start = data.target.lastIndexOf("/") + 1;
						int end = data.target.indexOf(".xml");
						drawingName = data.target.substring(start, end);
					}
				}
			}
		}
		return drawingName;
	}

}
