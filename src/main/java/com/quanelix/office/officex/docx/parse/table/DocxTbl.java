package com.quanelix.office.officex.docx.parse.table;

import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.docx.parse.paragraph.DocxPar;
import com.quanelix.office.officex.docx.parse.run.DocxRun;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxTextContent;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Object to hold the data for a table
 */
public class DocxTbl implements DocxBLC{
    private DocxTableData tblData;
    private ArrayList<Float> tblGrid;
    private ArrayList<DocxTr> tblRows = new ArrayList<>();
    
    public DocxTableData getTblData() {
        return tblData;
    }
    
    public void setTblData(DocxTableData tblData) {
        this.tblData = tblData;
    }
    
    public ArrayList<Float> getTblGrid() {
        return tblGrid;
    }
    
    public void setTblGrid(ArrayList<Float> tblGrid) {
        this.tblGrid = tblGrid;
    }
    
    public ArrayList<DocxTr> getTblRows() {
        return tblRows;
    }
    
    public void setTblRows(ArrayList<DocxTr> tblRows) {
        this.tblRows = tblRows;
    }
    
    public DocxTbl(Node tbl, Hashtable<String, OfficeRelData> rels, int dpi, DocxDocument docxDoc) throws InterruptedException {
        
        // Child order is kept, so rows appear in document order, including rows produced by nested
        // sdt elements.
        for (int i=0 ; i < tbl.getChildNodes().getLength() ; i++){
            Node currentNode = tbl.getChildNodes().item(i);
            
            if (currentNode.getNodeName().equals("w:tblPr")){
                tblData = new DocxTableData(currentNode, dpi);
            }
            
            else if (currentNode.getNodeName().equals("w:tblGrid")){
                tblGrid = new ArrayList<>();
                for (int j=0 ; j < currentNode.getChildNodes().getLength() ; j++){
                	Node currentGridCol = currentNode.getChildNodes().item(j);
                	// Grid children without attributes, such as whitespace text nodes, are
                	// skipped.
                	if (currentGridCol.getAttributes() == null) continue;
                	if (currentGridCol.getAttributes().getNamedItem("w:w") == null) continue;
                	// Each w:gridCol width is in twips and is converted to pixels at the given
                	// dpi, e.g. 1440 twips at 96 dpi is 96 pixels.
                	tblGrid.add(OfficeHelper.twipsToPixF(currentGridCol.getAttributes().getNamedItem("w:w").getNodeValue(),dpi));
                }
            }
            
            else if (currentNode.getNodeName().equals("w:tr")){
                tblRows.add(new DocxTr(currentNode, rels, dpi, docxDoc));
            }
            
            else if (currentNode.getNodeName().equals("w:sdt")){
                parseSdt(currentNode, rels, dpi, docxDoc);
            }  
        }
           
        
        
    }

	/**
	 * Parse an SDT node. An SDT node can map to an entire row of cells or a single cell.
	 * @param sdt XML node to be parsed
	 * @param rels hash table of relationships
	 * @param dpi resolution used to convert units to pixels
	 * @throws InterruptedException
	 */
    private void parseSdt(Node sdt, Hashtable<String, OfficeRelData> rels, int dpi, DocxDocument docxDoc) throws InterruptedException {
	    
	
    	String id = new String();
    	String alias = new String();
    	String textContent = new String();
    	// Default run data, used when the sdt has no rPr; it replaces the run's data only when
    	// rPrCheck is set.
    	DocxRunData runData = new DocxRunData(null, dpi);
    	Boolean rPrCheck = false;
    	Boolean unbound = false;
    	Boolean newParagraphText = false;
    	DocxTr mainRow = new DocxTr();
    	
    	
    	for (Node property: OfficeHelper.listChildren(sdt)) {
    		switch (OfficeHelper.getNodeName(property)) {
    			case "sdtPr":
    				for (Node task: OfficeHelper.listChildren(property)) {
    					switch (OfficeHelper.getNodeName(task)){
	    					case "text":
	    						if (!task.hasAttributes()) break;
	    						NamedNodeMap textAttributes = task.getAttributes();
	    						if (textAttributes.getNamedItem("w:multiLine") == null) break;
	    						// Only the exact value "1" counts as multi-line; other values
	    						// leave the flag unchanged.
	    						if (textAttributes.getNamedItem("w:multiLine").getNodeValue().equals("1")) {
	    							newParagraphText = true;
	    						}
	    						break;
	    					case "placeholder":
	    					case "id":
	    					case "alias":
	    						break;
	    					case "date":
	    						// Date controls are treated like paragraph text, so bound text is
	    						// not injected.
	    						newParagraphText = true;
	    						break;
	    					case "rPr":
	    						runData = new DocxRunData(task, dpi);
	    						rPrCheck = true;
	    						break;
	    					case "dataBinding":
	    						// data binding is skipped if paragraph text flagged or binding missing
	    						if (!task.hasAttributes() || newParagraphText) break;
	    						NamedNodeMap bindingAttributes = task.getAttributes();
	    						
	    						// Throws if either binding attribute is missing.
	    						String customXMLid = bindingAttributes.getNamedItem("w:storeItemID").getNodeValue();
	    						String xPath = bindingAttributes.getNamedItem("w:xpath").getNodeValue();
	    						// CustomXMLProps and CustomXMLs are indexed in parallel. If
	    						// several entries match, the last one wins.
	    						for (int i = 0; i < docxDoc.CustomXMLProps.size(); i++) {
	    							if (customXMLid.equals(docxDoc.CustomXMLProps.get(i).itemID)) {
	    								textContent = docxDoc.CustomXMLs.get(i).searchPath(xPath);
	    							}
	    						}
	    						if (!textContent.isEmpty()) unbound= true;
	    						break;
    					}		
    				}
    				break;
    			
    	    	// determine content of the sdt, either a row or a cell
    			case "sdtContent":
    				for (Node content: OfficeHelper.listChildren(property)) {
    					switch(OfficeHelper.getNodeName(content)) {
	    					case "tr":
	    						// An earlier row that has cells is added to the table before a
	    						// later tr replaces it.
	    						if (mainRow.getCells() != null && mainRow.getCells().size() > 0) tblRows.add(mainRow);
	    						mainRow = new DocxTr(content, rels, dpi, docxDoc);
	    						break;
	    					case "tc":
	    						// The no-argument DocxTr does not create a list, so a tc that
	    						// comes before any tr starts a new one.
	    						ArrayList<DocxTc> rowCells = mainRow.getCells();
	    						if (rowCells == null) rowCells = new ArrayList<>();
	    						rowCells.add(new DocxTc(content, rels, dpi, docxDoc));
	    						mainRow.setCells(rowCells);
	    						break;
	    					case "sdt":
	    						// Nested sdts add their own rows to the table directly, before
	    						// this sdt's row.
	    						parseSdt(content, rels, dpi, docxDoc);
	    						break;
    					}
    				}
    				break;
    			}
       	}
    	
    	// if there is data binding with no paragraph text, the text will be added into a run to match a single cell
    	if (!newParagraphText && unbound) {
        	DocxTextContent newText = new DocxTextContent();
        	DocxRun newRun = new DocxRun();
        	ArrayList runContents = new ArrayList<>();
        	DocxPar dummyInline = new DocxPar();
        	ArrayList<DocxBLC> dummyParagraphs = new ArrayList<>();
        	DocxTc dummyCell = new DocxTc();
        	newText.setText(textContent);
        	runContents.add(newText);
        	if (rPrCheck) newRun.runData = runData;
        	newRun.runParts = runContents;
        	dummyInline.runs.add(newRun);
        	dummyParagraphs.add(dummyInline);
        	
	    	// The bound text replaces the content of the first existing cell, or fills a new empty
	    	// cell. Every other cell in the row is dropped.
	    	if (mainRow.getCells() != null && mainRow.getCells().size() > 0) dummyCell = mainRow.getCells().get(0);
	    	dummyCell.setContent(dummyParagraphs);
	    	ArrayList<DocxTc> newCellArrayList = new ArrayList<>();
	    	newCellArrayList.add(dummyCell);
	    	mainRow.setCells(newCellArrayList);
    	}
    	
    	// add the main row to the table if it has cells
    	if (mainRow.getCells() != null && mainRow.getCells().size() > 0) tblRows.add(mainRow);
	    
	}
	
	/**
	 * Return a string representation of the table, one row per line
	 */
	@Override
	public String toString() {
		String output = new String();
		
		for (DocxTr row: tblRows) {
			output += row.toString() + "\n";
		}
		
		return output;
	}
}
