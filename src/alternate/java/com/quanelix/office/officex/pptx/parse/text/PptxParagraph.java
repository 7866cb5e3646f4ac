/*
 * Builds one text paragraph from its element. Each r, br and fld child becomes an item in content,
 * kept in document order. The pPr and endParaRPr children are read into properties objects.
 * toString joins the text of the runs.
 */
package com.quanelix.office.officex.pptx.parse.text;

import com.quanelix.office.officex.pptx.parse.text.runs.Field;
import com.quanelix.office.officex.pptx.parse.text.runs.LineBreak;
import com.quanelix.office.officex.pptx.parse.text.runs.PptxRun;
import com.quanelix.office.officex.pptx.parse.text.runs.RunProperties;
import com.quanelix.office.officex.pptx.parse.text.runs.TextRun;

import java.util.ArrayList;

import org.w3c.dom.Node;

//CT_TextParagraph		
public class PptxParagraph{
	ArrayList<TextRun> content = new ArrayList<TextRun>();
	public ArrayList<TextRun> getContent(){
		return content;
	}
	public ParagraphProperties properties;
	RunProperties endParaRunProperties;
	
	public PptxParagraph(Node n, int dpi){
		for(int i = 0; i < n.getChildNodes().getLength(); i++){
			Node c = n.getChildNodes().item(i);
			// Strips any namespace prefix, so "a:r" and "r" are both matched. Children with other
			// names are ignored.
			String key = c.getNodeName().substring(c.getNodeName().indexOf(":") + 1);
			if(key.equals("r")){
				content.add(new PptxRun(c, dpi));
			}else if(key.equals("br")){
				content.add(new LineBreak(c, dpi));
			}else if(key.equals("fld")){
				content.add(new Field(c, dpi));
			}else if(key.equals("pPr")){
				// Stays null when the paragraph has no pPr child. If there is more than one, the
				// last one wins.
				properties = new ParagraphProperties(c, dpi);
			}else if(key.equals("endParaRPr")){
				endParaRunProperties = new RunProperties(c, dpi);
			}
		}
	}
	@Override
	public String toString(){
		// Joins the toString of every run, break and field in order. An empty paragraph gives "".
		String ret = "";
		for(TextRun r : content){
			ret += r.toString();
		}	
		return ret;
	}
}
