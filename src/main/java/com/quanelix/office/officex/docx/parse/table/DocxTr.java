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
 * Object to hold the data of a given row of a table
 */
public class DocxTr {

    private DocxTableRowData trPr;
    private ArrayList<DocxTc> cells;
    
    public ArrayList<DocxTc> getCells() {
        return cells;
    }

    public void setCells(ArrayList<DocxTc> cells) {
        this.cells = cells;
    }
    
    public DocxTableRowData getTrPr() {
        return trPr;
    }

    public void setTrPr(DocxTableRowData trPr) {
        this.trPr = trPr;
    }
    
    public DocxTr(){
        
    }
    
    public DocxTr(Node trNode, Hashtable<String, OfficeRelData> rels, int dpi, DocxDocument docxDoc) throws InterruptedException{
        // The cell list is created only here, so a row from the no-argument constructor returns
        // null from getCells until setCells is called.
        cells = new ArrayList<>();
        for (Node child: OfficeHelper.listChildren(trNode)) {
        	switch(OfficeHelper.getNodeName(child)) {
        		case "trPr":
        			this.trPr = new DocxTableRowData(child, dpi);
        			break;
        		case "tc":
        			cells.add(new DocxTc(child, rels, dpi, docxDoc));
        			break;
        		case "sdt":
        			parseSdt(child, rels, dpi, docxDoc);
        			break;
        	}
        }
    }
    
    /**
	 * Parse an SDT node from within a table row
	 * @param sdt XML node to be parsed
	 * @param rels hash table of relationships
	 * @param dpi resolution used to convert units to pixels
	 * @throws InterruptedException
	 */
    private void parseSdt(Node sdt, Hashtable<String, OfficeRelData> rels, int dpi, DocxDocument docxDoc) throws InterruptedException {
	    
    	String id = new String();
    	String alias = new String();
    	String textContent = new String();
    	DocxRunData runData = new DocxRunData(null, dpi);
    	Boolean rPrCheck = false;
    	Boolean unbound = false;
    	Boolean newParagraphText = false;
    	// Placeholder cell. It has no content, so it is never added unless a tc or bound text
    	// fills it.
    	DocxTc mainCell = new DocxTc();
    	
    	for (Node property: OfficeHelper.listChildren(sdt)) {
    		switch (OfficeHelper.getNodeName(property)) {
    			case "sdtPr":
    				for (Node task: OfficeHelper.listChildren(property)) {
    					switch (OfficeHelper.getNodeName(task)){
	    					case "text":
	    						if (!task.hasAttributes()) break;
	    						NamedNodeMap textAttributes = task.getAttributes();
	    						if (textAttributes.getNamedItem("w:multiLine") == null) break;
	    						if (textAttributes.getNamedItem("w:multiLine").getNodeValue().equals("1")) {
	    							newParagraphText = true;
	    						}
	    						break;
	    					case "placeholder":
	    					case "id":
	    					case "alias":
	    						break;
	    					case "date":
	    						newParagraphText = true;
	    						break;
	    					case "rPr":
	    						runData = new DocxRunData(task, dpi);
	    						rPrCheck = true;
	    						break;
	    					case "dataBinding":
	    						// Unlike the cell parser, a multi-line text or date flag set
	    						// earlier stops the binding from being read.
	    						if (!task.hasAttributes() || newParagraphText) break;
	    						NamedNodeMap bindingAttributes = task.getAttributes();
	    						
	    						String customXMLid = bindingAttributes.getNamedItem("w:storeItemID").getNodeValue();
	    						String xPath = bindingAttributes.getNamedItem("w:xpath").getNodeValue();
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
    	    	// determine content of the sdt, a cell or nested sdts
    			case "sdtContent":
    				for (Node content: OfficeHelper.listChildren(property)) {
    					switch(OfficeHelper.getNodeName(content)) {
	    					case "tc":
	    						// Earlier tc cells in the sdt content are added to this row; the last one is kept below.
	    						if (mainCell.getContent() != null && mainCell.getContent().size() > 0) this.cells.add(mainCell);
	    						mainCell = new DocxTc(content, rels, dpi, docxDoc);
	    						break;
	    					case "sdt":
	    						// Nested sdt cells are added to this row first, ahead of the cell
	    						// from this sdt.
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
        	newText.setText(textContent);
        	runContents.add(newText);
        	if (rPrCheck) newRun.runData = runData;
        	newRun.runParts = runContents;
        	dummyInline.runs.add(newRun);
        	dummyParagraphs.add(dummyInline);
        	
	    	// Bound text replaces the whole content of the cell, including any paragraphs parsed
	    	// from its tc.
	    	mainCell.setContent(dummyParagraphs);
    	}
    	
    	// add the cell to this row if it has content
    	if (mainCell.getContent() != null && mainCell.getContent().size() > 0) this.cells.add(mainCell);
	    
	}
	
	/**
	 * Return a string representation of the table row, enclosed in square brackets
	 */
	@Override
	public String toString() {
		String output = "[";
		
		// Throws NullPointerException if the row was made with the no-argument constructor and
		// never given cells.
		for (DocxTc cell: cells) {
			output += cell.toString();
		}
		
		output += "]";
		
		return output;
	}
}
