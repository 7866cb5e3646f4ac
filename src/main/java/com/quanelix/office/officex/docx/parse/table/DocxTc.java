/*
 * Builds one table cell from a cell element: its properties and an ordered list of block-level
 * content made of paragraphs and nested tables. Structured document tag children are flattened by
 * parseSdt, which appends their paragraphs straight into the same content list so they keep their
 * place among the other blocks. When a tag is bound to custom XML and is not multi-line, the bound
 * text replaces the runs of the tag's last paragraph.
 */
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
 * Object to store table cell data
 */
public class DocxTc {
    private DocxTableCellData tcPr;
    private ArrayList<DocxBLC> content;
    /**
     * Taken from the w:id attribute; stays null for cells built by the no-argument constructor or
     * without attributes.
     */
    String cellId;
    
    public DocxTc(){
        
    }
    
    public DocxTableCellData getTcPr() {
        return tcPr;
    }
    
    public void setTcPr(DocxTableCellData tcPr) {
        this.tcPr = tcPr;
    }
    
    public ArrayList<DocxBLC> getContent() {
        return content;
    }
    
    public void setContent(ArrayList<DocxBLC> content) {
        this.content = content;
    }
    
    public DocxTc(Node tcNode, Hashtable<String, OfficeRelData> rels, int dpi, DocxDocument docxDoc) throws InterruptedException{
    	if (tcNode.getAttributes().getLength() > 0) {
    		cellId = tcNode.getAttributes().getNamedItem("w:id").getNodeValue();
    	}
        // The list is created before the loop because parseSdt adds to this.content while the loop
        // runs.
        content = new ArrayList<>();;
        for (Node child: OfficeHelper.listChildren(tcNode)) {
        	// Children are matched by the names OfficeHelper.getNodeName returns, written here
        	// without the w: prefix; any other child is ignored.
        	switch(OfficeHelper.getNodeName(child)) {
        		case "tcPr":
        			this.tcPr = DocxTableCellData.createFromNode(child, dpi);
        			break;
        		case "p":
        			content.add(new DocxPar(child, rels, dpi, docxDoc));
        			break;
        		case "tbl":
        			content.add(new DocxTbl(child, rels, dpi, docxDoc));
        			break;
        		case "sdt":
        			parseSdt(child, rels, dpi, docxDoc);
        			break;
        	}
        }
    }
    
    /**
	 * Parse an SDT node from inside a document cell
	 * @param sdt XML node to be parsed
	 * @param rels hash table of relationships
	 * @param dpi resolution used to convert units to pixels
	 * @throws InterruptedException
	 */
	private void parseSdt(Node sdt, Hashtable<String, OfficeRelData> rels, int dpi, DocxDocument docxDoc) throws InterruptedException {
	    
		String id = new String();
    	String alias = new String();
    	String textContent = new String();
    	// Default formatting, used for a newly made run when the tag has no rPr.
    	DocxRunData runData = new DocxRunData(null, dpi);
    	ArrayList runContents = new ArrayList<>();
    	DocxPar mainInline = new DocxPar();
    	Boolean rPrCheck = false;
    	Boolean dataBinding = false;
    	Boolean newParagraphText = false;
    	
		for (Node property: OfficeHelper.listChildren(sdt)) {
			switch (OfficeHelper.getNodeName(property)) {
				case "sdtPr":
					for (Node task: OfficeHelper.listChildren(property)) {
	    				switch(OfficeHelper.getNodeName(task)) {
	    					// unused structured text
	    					case "alias":
	    					case "placeholder":
	    					case "date":
	    						break;
	    					
	    					// multi-line text is placed in a paragraph
	    					case "text":
	    						if (!task.hasAttributes()) break;
	    						NamedNodeMap textAttributes = task.getAttributes();
	    						if (textAttributes.getNamedItem("w:multiLine") == null) break;
	    						
	    						if (textAttributes.getNamedItem("w:multiLine").getNodeValue().equals("1")) {
	    							newParagraphText = true;
	    						}
	    						break;
	    					
	    					case "dataBinding":
	    						if (!task.hasAttributes()) break;
	    						NamedNodeMap bindingAttributes = task.getAttributes();
	    						
	    						String customXMLid = bindingAttributes.getNamedItem("w:storeItemID").getNodeValue();
	    						String xPath = bindingAttributes.getNamedItem("w:xpath").getNodeValue();
	    						// Every custom XML part whose itemID matches storeItemID is
	    						// searched, so the last match wins; if none matches, textContent
	    						// stays empty and no text is added.
	    						for (int i = 0; i < docxDoc.CustomXMLProps.size(); i++) {
	    							if (customXMLid.equals(docxDoc.CustomXMLProps.get(i).itemID)) {
	    								textContent = docxDoc.CustomXMLs.get(i).searchPath(xPath);
	    							}
	    						}
	    						if (!textContent.isEmpty()) {
		    						DocxTextContent newText = new DocxTextContent();
		    						newText.setText(textContent);
		    						runContents.add(newText);
		    						dataBinding= true;
	    						}
	    						break;
	    					case "rPr":
	    						runData = new DocxRunData(task, dpi);
	    						rPrCheck = true;
	    						break;
	    				}
	    			}
	    			break;
					
				// Determine content of sdt, either paragraphs or additional nested sdts
				case "sdtContent":
					for (Node content: OfficeHelper.listChildren(property)) {
						switch(OfficeHelper.getNodeName(content)) {
	    					case "p":
	    						// Earlier paragraphs are added to the cell; the last p inside
	    						// sdtContent is kept for the handling below.
	    						if (mainInline.runs != null && mainInline.runs.size() > 0) this.content.add(mainInline);
	    						mainInline = new DocxPar(content, rels, dpi, docxDoc);
	    						break;
	    					case "sdt":
	    						// A nested tag appends its own paragraphs to this.content right
	    						// away, so they land before the outer tag's held-back last
	    						// paragraph, which is added at the end.
	    						parseSdt(content, rels, dpi, docxDoc);
	    						break;
						}
					}
					break;
			}
		}
		
		//only if the text is a non-paragraph text type
		if (dataBinding && !newParagraphText) {
			// The first run of the last paragraph keeps its formatting, unless rPr replaced it,
			// and receives the bound text; all other runs are dropped. For example, runs A, B and
			// C with bound text X become one run with A's formatting showing X.
			if (mainInline.runs.size() > 0) {
				DocxRun main = mainInline.runs.get(0);
				main.runParts = runContents;
				if (rPrCheck) {
					main.runData = runData;
				}
				mainInline.runs.clear();
				mainInline.runs.add(main);

			}
			else {
				// With no paragraph runs, a fresh run is made; it takes runData even when no rPr
				// was seen, which means the default formatting.
				DocxRun main = new DocxRun();
				main.runData = runData;
				main.runParts = runContents;
				mainInline.runs.add(main);
			}
		}
		
		// add inline if it has data
    	if (mainInline.runs != null && mainInline.runs.size() > 0) this.content.add(mainInline);
		    
	}
	
	/**
	 * Concatenates each content element's toString between parentheses; for example, two
	 * paragraphs P and Q give (PQ).
	 */
	@Override
	public String toString() {
		String outString = "(";
		
		for (DocxBLC element: content) {
			outString += element.toString();
		}
		
		outString += ")";
		
		return outString;
		
	}
}
