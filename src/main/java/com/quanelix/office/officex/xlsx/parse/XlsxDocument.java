package com.quanelix.office.officex.xlsx.parse;

import Snow.SnbdFileio;

import com.quanelix.office.officex.OfficeDocument;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.OfficeThemeOverride;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;
import com.quanelix.rastermaster.XmlUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class manages the high levels of parsing for the .xlsx document. 
 * After it has been loaded the rendering code has full access to the document 
 * 
 *
 */
public class XlsxDocument extends OfficeDocument {

	public XlsxWorkbook workbook;
	public XlsxStyleSheet styleSheet;
	
	/**
	 * Keyed by local part name. Emptied at the end of parse.
	 */
	private Hashtable<String, XlsxWorksheetData>  worksheetData;
	
	private Hashtable<String, XlsxChartsheetData> chartsheetData;
	public Hashtable<String, Chart> charts;
	
	/**
	 * Keyed by drawing or VML part name without extension, such as "drawing1" or "vmlDrawing1".
	 */
	public Hashtable<String, Hashtable<String,OfficeRelData>> drawingRels;
	public Hashtable<String, Hashtable<String,OfficeRelData>> worksheetRels;
	public Hashtable<String, Hashtable<String,OfficeRelData>> chartsheetRels;
	public Hashtable<String, Hashtable<String,OfficeRelData>> chartRels;
	public Hashtable<String, OfficeRelData> workbookRels;
	public Hashtable<String, OfficeRelData> mainRels;

	/**
	 * Maps each part name, without its leading slash, to the content type given by its Override
	 * entry.
	 */
	public Hashtable<String, String> components;
	public Hashtable<String, OfficeTheme> themes;
	public Hashtable<String, XlsxVmlDrawing> vmlDrawingList;
	public Hashtable<String, ArrayList<XlsxDrawingAnchor>> drawings;
	public XlsxSharedStringsData sharedStringsData;
	
	/**
	 * Visible worksheets and chartsheets in the order of the workbook
	 */
	public ArrayList<XlsxSheetData> orderedSheets;
	public  ArrayList<XlsxWorksheetData> worksheetList;
	
	public String workbookThemeId;
	private boolean hasWorkbookMainType = false;
	
	/**
	 * Returns null when the package holds no theme part.
	 */
	public OfficeTheme getWorkbookTheme() {
		return this.themes.get("DEFAULT");
	}
	
	public XlsxDocument(int resolution, int bitsPerPixel) {
		super();
		this.resolution = resolution;
		this.bitsPerPixel = bitsPerPixel;
		components = new Hashtable<String, String>();
		drawingRels = new Hashtable<String, Hashtable<String,OfficeRelData>>();
		this.worksheetData = new Hashtable<String, XlsxWorksheetData>();

		chartsheetData = new Hashtable<String, XlsxChartsheetData>();
		this.orderedSheets = new ArrayList<XlsxSheetData>();
		this.charts = new Hashtable<String, Chart>();
		themes = new Hashtable<String, OfficeTheme>();
		this.worksheetRels = new Hashtable<String, Hashtable<String,OfficeRelData>>();
		this.chartsheetRels = new Hashtable<String, Hashtable<String,OfficeRelData>>();
		this.chartRels = new Hashtable<String, Hashtable<String,OfficeRelData>>();
		this.mainRels = new Hashtable<String, OfficeRelData>();
		workbookRels = new Hashtable<String, OfficeRelData>();
		this.worksheetList = new ArrayList<XlsxWorksheetData>();
		drawings = new Hashtable<String, ArrayList<XlsxDrawingAnchor>>();
		vmlDrawingList = new Hashtable<String, XlsxVmlDrawing>();
		media = new Hashtable<String, byte[]>();

	}
	
	@Override
	public void parse(SnbdFileio aFileIO) {
		parsePackage(aFileIO);
		linkSheets();
		// Worksheets stay reachable through worksheetList and orderedSheets. The map is only read
		// by linkSheets, so it must be cleared after linking, not before.
		worksheetData.clear();
	}

	private void parsePackage(SnbdFileio aFileIO) {
		File tempFile = null;
		ZipInputStream inStream = null;
		ZipFile zipFile = null;
		ZipEntry zipEntry = null;
		
		try {
			byte[] fileByteContent;
			// ZipFile needs a file on disk, so the package bytes are copied to a temp file, which
			// the finally block deletes.
			tempFile = File.createTempFile("quanelix-xlsx", ".xlsx");
			if (aFileIO.getRas() != null) {
				fileByteContent = new byte[(int) aFileIO.getRas().length()];
				aFileIO.getRas().seek(0);
				aFileIO.getRas().readFully(fileByteContent);
			} else {
				InputStream iStream;
				iStream = aFileIO.getDis();
				// The stream is reset to its mark before and after copying, so it is left at that
				// mark once the bytes are taken.
				iStream.reset();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				iStream.reset();
				while ((len = iStream.read(buffer, 0, buffer.length)) != -1) {
					baos.write(buffer, 0, len);
				}
				baos.flush();
				fileByteContent = baos.toByteArray();
				iStream.reset();
			}

			// write the file
			FileOutputStream fos = new FileOutputStream(tempFile);
			fos.write(fileByteContent);
			fos.close();
			zipFile = new ZipFile(tempFile);
			InputStream contTypeInputStream = zipFile.getInputStream(zipFile.getEntry("[Content_Types].xml"));

			SnowReader contTypeReader = new SnowReader(contTypeInputStream);
			DocumentBuilderFactory builderFactory = XmlUtils.getSecureDocumentBuilderFactory();
			DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();

			// store the content type of every overridden part
			components = new Hashtable<String, String>();

			// read through each types content type info
			contTypeReader.forEachChildElement((elementName) -> {
				if (elementName.equals("Default")) {
					//get the main document type
					HashMap allAtts = contTypeReader.getAllAttributes();
					// A Default entry for the xml extension leaves the workbook type implicit. The
					// workbook part is then found by path in the second pass instead of through
					// components.
					if (allAtts.containsKey("Extension") && ((String) allAtts.get("Extension")).equals("xml")
							&& allAtts.containsKey("ContentType")
							&& ((String) allAtts.get("ContentType")).contains("spreadsheetml.sheet.main+xml")) {

						hasWorkbookMainType = true;

					}
				} else if (elementName.equals("Override")) {
					HashMap allAtts = contTypeReader.getAllAttributes();
					if (allAtts.get("PartName") != null && allAtts.get("ContentType") != null) {
						//strip the leading slash
						if(((String)allAtts.get("PartName")).startsWith("/")) {
							
							// Zip entry names carry no leading slash, so part names are stored
							// without it to match zEntryPath in the second pass.
							components.put(((String) allAtts.get("PartName")).substring(1), (String) allAtts.get("ContentType"));
						} else {
							components.put((String) allAtts.get("PartName"), (String) allAtts.get("ContentType"));
						}
					}
				}
			});
			
			// we need to parse all of the rels files
			inStream = new ZipInputStream( new FileInputStream(tempFile));
			// First pass reads only the rels parts, so the second pass can find a part's
			// relationships whatever the entry order in the archive.
			while ((zipEntry = inStream.getNextEntry()) != null) {
				String zEntryPath = zipEntry.getName();
				if (zEntryPath.endsWith(".bin")) {
					continue;
				}
				Hashtable<String,OfficeRelData> RelData = new Hashtable<String,OfficeRelData>();

				// store rel data
				if (zEntryPath.endsWith(".rels")) {
					// read the rel xml
					Document doc = documentBuilder.parse(zipFile.getInputStream(zipEntry));
					Element root = doc.getDocumentElement();
					NodeList relList = root.getChildNodes();
					// Branch order matters. Each test is a substring check, and a rels path lands
					// in the first branch whose text it contains.
					if (zEntryPath.contains("worksheets")) {
						for( Node element : OfficeHelper.list(relList)) {
							OfficeRelData relData = new OfficeRelData(element);
							if(relData.target!=null) {
								RelData.put(relData.Id, relData);
							}
						}
						this.worksheetRels.put(OfficeHelper.getLocalName(zEntryPath),RelData);
					} else if (zEntryPath.contains("chartsheets/_rels")) {
						for (Node element : OfficeHelper.list(relList)) {
							OfficeRelData relData = new OfficeRelData(element);
							RelData.put(relData.Id,relData);
						}
						this.chartsheetRels.put(OfficeHelper.getLocalName(zEntryPath),RelData);
					} else if (zEntryPath.contains("charts/_rels")) {
						//strip down the name to just the end of the chart file name
						//for example "charts/chart5.xml" to "chart5"

							for (Node element : OfficeHelper.list(relList)) {
								OfficeRelData relData = new OfficeRelData(element);
								RelData.put(relData.Id,relData);
							}
							// Example: "xl/charts/_rels/chart5.xml.rels" puts sIndex after the
							// last '/' and eIndex at ".xml", so the key is "chart5".
							int sIndex = zEntryPath.lastIndexOf("/")+1;
							int eIndex = zEntryPath.indexOf(".xml");
							String chartFileName = zEntryPath.substring(sIndex, eIndex);
						this.chartRels.put(chartFileName,RelData);
					} else if (zEntryPath.contains("workbook")) {
						for (Node element : OfficeHelper.list(relList)){
							// only relationship elements hold rel data
							if (element.getNodeName().contains("Rel")) {
								OfficeRelData relData = new OfficeRelData(element);
								this.workbookRels.put(relData.Id, relData);
							}
						}
					} else if (zEntryPath.contains("drawings")) {
						RelData.clear();
						// store the RelData
						for (Node element : OfficeHelper.list(relList)) {
							// Node type 3 is a text node. Whitespace between relationships is
							// passed over by stepping to the next sibling, which is null at the
							// end of the list.
							if (element.getNodeType() == 3) {
								element = element.getNextSibling();
							}
							if(element!=null) {
								OfficeRelData relData = new OfficeRelData(element);
								RelData.put(relData.Id, relData);
							}
						}
						// link the drawing.xml rel to the drawing.xml.rels
						// key is the file name after the last '/' without the extension
						int start = zEntryPath.lastIndexOf('/') + 1;
						// Example: "xl/drawings/_rels/drawing1.xml.rels" gives "drawing1", and
						// "vmlDrawing1.vml.rels" gives "vmlDrawing1", the same key the VML branch
						// looks up.
						int end = zEntryPath.indexOf(".xml.rels");
						//check to see if it is a vml file
						if(end==-1)
						{
							end = zEntryPath.indexOf(".vml.rels");
						}
						
						this.drawingRels.put(zEntryPath.substring(start, end), RelData);
					} else if (zEntryPath.endsWith("_rels/.rels")) {
						// store the RelData
						for (Node element : OfficeHelper.list( relList)) {
							// only relationship elements hold rel data
							if (element.getNodeName().contains("Rel")) {
								OfficeRelData relData = new OfficeRelData(element);
								this.mainRels.put(relData.Id, relData);
							}
						}
					}
				}
			}
			// now parse the main data

			inStream = new ZipInputStream(new FileInputStream(tempFile));
			// A new stream is opened for the second pass because the first one has already reached
			// its end.
			while ((zipEntry = inStream.getNextEntry()) != null) {
				String zEntryPath = zipEntry.getName();
				if (zEntryPath.endsWith(".bin")) {
					continue;
				}

				// Only parts named by an Override have a content type here. All others fall
				// through to the path checks below.
				String fType = this.components.get(zEntryPath);
				String localName = OfficeHelper.getLocalName(zEntryPath);
				if( fType!=null ) {
					if (fType.endsWith("spreadsheetml.sheet.main+xml")
						|| fType.endsWith("macroEnabled.main+xml")
						|| fType.endsWith("spreadsheetml.template.main+xml")) {
						SnowReader docReader = new SnowReader(zipFile.getInputStream(zipEntry));
						this.workbook = new XlsxWorkbook(docReader, this.workbookRels);
					} else if (fType.contains("spreadsheetml.chartsheet+xml")) {
						Hashtable<String, OfficeRelData> tempRel = new Hashtable<String, OfficeRelData>();
						if (this.chartsheetRels.containsKey(localName)) {
							tempRel = this.chartsheetRels.get(localName);
						}
						SnowReader sReader = new SnowReader(zipFile.getInputStream(zipEntry));
						this.chartsheetData.put(localName, new XlsxChartsheetData(sReader,tempRel, resolution));
					} else if (fType.endsWith("spreadsheetml.worksheet+xml")) {
						Hashtable<String, OfficeRelData> tempRel = new Hashtable<String, OfficeRelData>();
						if (this.worksheetRels.containsKey(localName)) {
							tempRel = this.worksheetRels.get(localName);
						}
						SnowReader sReader = new SnowReader(zipFile.getInputStream(zipEntry));
						XlsxWorksheetData t_Worksheet = new XlsxWorksheetData(sReader,tempRel,resolution);
						this.worksheetData.put(localName, t_Worksheet);
						this.worksheetList.add(t_Worksheet);
					} else if (fType.endsWith("spreadsheetml.styles+xml")) {
						SnowReader sReader = new SnowReader(zipFile.getInputStream(zipEntry));
						 styleSheet = new XlsxStyleSheet(sReader);
					} else if (fType.endsWith("spreadsheetml.sharedStrings+xml")) {
						SnowReader sReader = new SnowReader(zipFile.getInputStream(zipEntry));
						sharedStringsData = new XlsxSharedStringsData(sReader);
					} else if (fType.endsWith("drawingml.chart+xml")) {
						Hashtable<String, OfficeRelData> tempRel = new Hashtable<String, OfficeRelData>();
						//check if this chart has rels data
						if (this.drawingRels.containsKey(localName)) {
							tempRel = this.drawingRels.get(localName);
						}else if(this.chartRels.containsKey(localName)) {
							tempRel = this.chartRels.get(localName);
						}
						Document doc = documentBuilder.parse(zipFile
								.getInputStream(zipEntry));
						Element chartToParse = doc.getDocumentElement();
						Chart tempChart = new Chart(chartToParse,
								tempRel, resolution);
						
						this.charts.put(localName, tempChart);
					} else if (fType.endsWith("themeOverride+xml")) {
								Document doc = documentBuilder
										.parse(zipFile.getInputStream(zipEntry));
								// Get the root element of the theme override
								Element chartThemeOverride = doc.getDocumentElement();
								OfficeThemeOverride themeOver = new OfficeThemeOverride(chartThemeOverride, new Hashtable<String,OfficeRelData>(), resolution);
								themeOver.fileName = localName;
								this.themes.put(localName, themeOver);
					} else if (fType.endsWith("theme+xml")) {
						Document doc = documentBuilder
								.parse(zipFile.getInputStream(zipEntry));
						// Get the root element of the theme
						Element chartThemeElement = doc.getDocumentElement();
						OfficeTheme tempTheme = new OfficeTheme(
								chartThemeElement, new Hashtable<String,OfficeRelData>(), resolution);
						tempTheme.fileName = localName;
						// Each theme is also stored as "DEFAULT", so with several themes the last
						// one in archive order becomes the workbook theme.
						this.themes.put(localName, tempTheme);
						// Set it as the current theme. It will be updated
						// as they come in
						// Only use the last theme as the current theme
						this.themes.put("DEFAULT", tempTheme);
					} else if (fType.contains( "drawing")) {
						// Any remaining drawing type ends up here. Chart content types also
						// contain "drawing", so the chart test must stay ahead of this branch.
						Hashtable<String, OfficeRelData> tempRel = new Hashtable<String, OfficeRelData>();
						if (this.drawingRels.containsKey(localName)) {
							tempRel = this.drawingRels.get(localName);

						}
						SnowReader sReader = new SnowReader(zipFile.getInputStream(zipEntry));
						//put the anchors in the drawing
						this.drawings.put(localName, readDrawingAnchors(sReader, tempRel));
					}
				}
				//the main type is declared as a default, so read the workbook part here
				if (hasWorkbookMainType && zEntryPath.contains("workbook") && !zEntryPath.endsWith(".rels")) {
						SnowReader docReader = new SnowReader(zipFile.getInputStream(zipEntry));
						this.workbook = new XlsxWorkbook(docReader, this.workbookRels);
						// Skips the media and VML checks for this entry.
						continue;
				}
				
				if(zEntryPath.contains("media")) {
					// this is where we store the images for use with the shape data 
					// these are full file names. same as found in the rels files
					InputStream mediaInputStream = null;
					ByteArrayOutputStream baos = null;
					// A failure reading one media entry is ignored, and the loop moves on to the
					// next entry.
					try {
						// Keyed by file name alone: "xl/media/image1.png" becomes "image1.png",
						// the same form XlsxDrPic takes from a rel target.
						String imageName = zEntryPath.substring(zEntryPath.lastIndexOf("/")+1);
						mediaInputStream = zipFile.getInputStream(zipEntry);
						baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[16384];
						int len;
						while ((len = mediaInputStream.read(buffer, 0, buffer.length)) != -1) {
							baos.write(buffer, 0, len);
						}
						media.put(imageName,baos.toByteArray());
					} catch (Exception e) {

					} finally {
						if(mediaInputStream!=null) {
							mediaInputStream.close();
						}
						if(baos!=null) {

							baos.close();
						}

					}
				} else if(zEntryPath.contains("drawings/vmlDrawing")){
					// VML drawings, for example the shapes of cell comments
					int sIndex = zEntryPath.lastIndexOf("/drawings")+10;
					// Example: for "xl/drawings/vmlDrawing1.vml" the +10 above skips "/drawings/",
					// so the key is "vmlDrawing1", matching the drawingRels key.
					int eIndex = zEntryPath.indexOf(".vml");
					String vmlDrawingName = zEntryPath.substring(sIndex, eIndex);
					Hashtable<String, OfficeRelData> tempRel = new Hashtable<String, OfficeRelData>();
					if (this.drawingRels.containsKey(vmlDrawingName)) {
						tempRel = this.drawingRels.get(vmlDrawingName);
					}
					// parse the Document
					Document doc = documentBuilder.parse(closeBrTags(zipFile.getInputStream(zipEntry)));
					Element drawing = doc.getDocumentElement();
					NodeList ndList = drawing.getChildNodes();
					
					this.vmlDrawingList.put(vmlDrawingName,
							new XlsxVmlDrawing(ndList, tempRel, resolution));
				}
			}

		} catch (Exception e) {
			// Any exception ends parsing of the whole package. Parts read so far stay in place,
			// and the name of the failing entry is printed.
			System.out.println("-- Uncaught Expection While Parsing XML --");
			if(zipEntry!=null && zipEntry.getName()!=null) {
				System.out.println("-- "+zipEntry.getName()+" --");
			}
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}

				if (zipFile != null) {
					zipFile.close();
				}
				// The temp file is removed even after a failure. If the delete fails, it is
				// removed when the JVM exits.
				if (tempFile != null) {
					tempFile.setWritable(true);
					if (!tempFile.delete()) {
						tempFile.deleteOnExit();
					}
				}
			} catch (Exception e) {}
		}
		//get the theme overrides
		assignChartThemeOverrides();
	} 

	/**
	 * Turns unclosed br tags into closed ones so the VML can be parsed as XML
	 */
	private InputStream closeBrTags(InputStream inputStream) {
		
		InputStream retVal = null;
		try {
			InputStreamReader bsr = new InputStreamReader(new BufferedInputStream(inputStream), StandardCharsets.UTF_8);
			CharArrayWriter writer = new CharArrayWriter();
			for(int nextByte=bsr.read();nextByte!=-1;nextByte = bsr.read()) {
				writer.append((char)nextByte);
			}
			String results = StringUtils.replace(writer.toString(),"<br>","<br></br>"); 

			retVal = new ByteArrayInputStream( results.getBytes(StandardCharsets.UTF_8) );
			retVal.reset();
			return retVal;
		} catch (Exception e) {
		}
		
		return inputStream;
	}

	/**
	 * Reads the anchors of one drawing part in document order. A oneCellAnchor is parsed as a
	 * two-cell anchor and tagged ONE_CELL. Inside AlternateContent only Choice elements are read;
	 * Fallback is skipped.
	 */
	private ArrayList<XlsxDrawingAnchor> readDrawingAnchors(SnowReader sReader, Hashtable<String, OfficeRelData> tempRel) {
		 ArrayList<XlsxDrawingAnchor> anchorList = new ArrayList<XlsxDrawingAnchor>();
		 
		sReader.forEachChildElement((elementName) -> {
			switch (elementName) {
			case "twoCellAnchor":
				anchorList.add(new XlsxTwoCellAnchor(sReader, tempRel,
						this.resolution));
				break;
			case "oneCellAnchor":
				XlsxTwoCellAnchor oneCellAnchor = new  XlsxTwoCellAnchor(sReader, tempRel,
						this.resolution);
				oneCellAnchor.twoCellType = XlsxTwoCellAnchor.AnchorType.ONE_CELL;
						anchorList.add( oneCellAnchor);
				break;
			case "absoluteAnchor":
				anchorList.add(
						new XlsxAbsoluteAnchor(sReader, tempRel,
								this.resolution));
				break;
			case "AlternateContent":
				// read the choices to process
				sReader.forEachChildElement((choiceName) -> {
					if (choiceName.equals("Choice")) {
						sReader.forEachChildElement((nodeName) -> {
							switch (nodeName) {
							case "twoCellAnchor":
								anchorList.add(new XlsxTwoCellAnchor(sReader,
										tempRel, this.resolution));
								break;
							case "absoluteAnchor":
								anchorList.add(new XlsxAbsoluteAnchor(
										sReader, tempRel, this.resolution));
								break;
							default:
								break;
							}
						});
					}
				});

				break;
			default:
				break;
			}
		});
		return anchorList;
	}

	/**
	 * Link the worksheet and chartsheet data to the sheets of the workbook
	 * and add the visible ones to the ordered sheet list
	 */
	private void linkSheets(){
		// When no workbook part was parsed, orderedSheets stays empty.
		if (this.workbook != null) {
			// orderedSheets follows the order of workbook.sheets. Sheets whose part was not parsed
			// are skipped.
			for (XlsxWorksheetReference s : this.workbook.sheets) {
				boolean chartSheetFlag = false;
				// get the rel data name. Example: /xl/worksheets/sheet2.xml and chartsheet1.xml
				String target = s.sheetTarget;
				if (target != null) {
					
					// Any target containing "chart" is taken as a chartsheet.
					if (target.contains("chart")) {
						chartSheetFlag = true;
					}
					// from the target we can get a key value that connects it to the rel
					// it will look like this -> sheet2 or chartsheet1
					String localName = OfficeHelper.getLocalName(target);
					
					if (!chartSheetFlag && this.worksheetData.containsKey(localName)) {
						this.worksheetData.get(localName).sheetRef = localName;
						this.worksheetData.get(localName).name = s.name;
						this.worksheetData.get(localName).state = s.state;
						//get the print area
						this.worksheetData.get(localName).printArea = findPrintArea(s.name);
						//Prevent hidden and veryHidden sheets from showing
						if(!worksheetData.get(localName).state.equals("hidden") && 
								!worksheetData.get(localName).state.equals("veryHidden")) {
							this.orderedSheets.add(this.worksheetData.get(localName));
						}
					} else if( chartSheetFlag && this.chartsheetData.containsKey(localName)) {
						this.chartsheetData.get(localName).sheetRef = localName;
						this.chartsheetData.get(localName).name = s.name;
						this.chartsheetData.get(localName).state = s.state;
						// Chartsheets join orderedSheets whatever their state.
						this.orderedSheets.add(this.chartsheetData.get(localName));
					}
				}
			}
		}
	}
	
	//find and return the XlsxIntRange for the print area
	private XlsxIntRange findPrintArea(String sheetName) {
		// Returns null when no print area matches. Only the first location of each print-area name
		// is compared, and a later match replaces an earlier one. Matching uses the sheet name,
		// not localSheetId.
		XlsxIntRange retVal = null;
		
		for (XlsxDefinedName dn : workbook.definedNames) {
			//get the print area range string. The xml tag should look like this
			//<definedName name="_xlnm.Print_Area" localSheetId="0">DRAWING!$A$1:$F$30</definedName>
			if (dn.name.contains("_xlnm.Print_Area") && !dn.definedLocations.isEmpty()) {
				XlsxDefinedLocation location = dn.definedLocations.get(0);
				//we have found the defined name of the sheet name
				if(sheetName.equals(location.sheetName)) {
					//use the range only when it has both corners
					if(location.range!=null 
						&& location.range.getTopLeft()!=null 
						&& location.range.getBottomRight()!=null) {
							retVal = location.range;
						}
					}
			}
		}

		return retVal;
	}

	/**
	 * A chart could be using a theme override, which is listed
	 * in the chart's rels. The override key is stored in the chart object
	 */
	private void assignChartThemeOverrides() {
		 
		//look through each chart stored in the document
		for (String chartName : charts.keySet()) {
			// Charts without a rels part get no override key.
			if (this.chartRels.containsKey(chartName)) {
				for (OfficeRelData rel : this.chartRels.get(chartName).values()) {
					if (rel.type.endsWith("themeOverride")) {
						//parse the xml name for the key value, for example "themeOverride2"
						int sIndex = rel.target.lastIndexOf("/")+1;
						// Example: target "../theme/themeOverride2.xml" gives the key
						// "themeOverride2".
						int eIndex = rel.target.lastIndexOf(".xml");
						String themeOverrideKey = rel.target.substring(sIndex, eIndex);
						charts.get(chartName).chartThemeOverride = themeOverrideKey;
					}
				}
			}
		}
	}
}
