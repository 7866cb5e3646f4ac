package com.quanelix.office.officex.pptx.parse.shapes;

import com.quanelix.office.officex.pptx.parse.text.ParagraphProperties;
import com.quanelix.office.officex.pptx.parse.text.PptxParagraph;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class TextBody
{   
	ArrayList<PptxParagraph> paragraphs = new ArrayList<>();
	public TextBodyProperties properties;
	ParagraphProperties defaultParagraphProperties;
	public ParagraphProperties[] listStyles;
	
	public ArrayList<PptxParagraph> getParagraphs()
	{
		return this.paragraphs;
	}
	
	/**
	 * Overlays a specified TextBody on to a base TextBody by copying the non null fields from the 
	 * overlay TextBody
	 */
	public static TextBody overlay(TextBody base, TextBody overrides)
	{
		// Starts from a copy of the base, so the base is never modified.
		TextBody rval = base.copy();
		// Paragraphs are not merged: a non-null override list replaces the base list entirely,
		// even when it is empty.
		if(overrides.paragraphs != null) rval.paragraphs = new ArrayList<>(overrides.paragraphs);
		if(overrides.properties != null)
		{
			// Body properties merge field by field when both exist; otherwise the override's copy
			// is used alone.
			if(base.properties != null) rval.properties = TextBodyProperties.overlay(base.properties, overrides.properties);
			else rval.properties = overrides.properties.copy();
		}
		
		if(overrides.defaultParagraphProperties != null) rval.defaultParagraphProperties = overrides.defaultParagraphProperties.copy();
		if(overrides.listStyles != null)
		{
			// The cloned array holds the same ParagraphProperties objects as overrides, not copies
			// of them.
			if(rval.listStyles == null) rval.listStyles = overrides.listStyles.clone();
			else
			{
				// Levels are merged by index, so overrides.listStyles must not be longer than the
				// base array.
				for(int i = 0; i < overrides.listStyles.length; i++)
				{
					if(overrides.listStyles[i] == null) continue; //This is just a null paragraph properties, skip
					
					if(rval.listStyles[i] == null) rval.listStyles[i] = overrides.listStyles[i].copy(); //Base does not have anything for this level, just set all of the overrides' level properties
					else rval.listStyles[i] = ParagraphProperties.overlay(rval.listStyles[i], overrides.listStyles[i]);
				}
			}
		}
		
		return rval;
	}
	
	private TextBody()
	{
	}
	
	/**
	 * Constructor that should be used by a slide parser. Parses a text body from a shape contained in a slide.
	 * @param textBodyNode the {@code <p:txBody>} node.
	 */
	public TextBody(Node textBodyNode, int dpi)
	{
		//Parse the paragraph nodes and add it to an ArrayList
		Node n;
		for(int i = 0; i < textBodyNode.getChildNodes().getLength(); i++)
		{
			n = textBodyNode.getChildNodes().item(i);
			
			if(n.getNodeName().equals("a:p")) this.paragraphs.add(new PptxParagraph(n, dpi));
			else if(n.getNodeName().equals("a:bodyPr")) this.properties = new TextBodyProperties(n, dpi);
			else if(n.getNodeName().equals("a:lstStyle")) 
			{
				// Nine list levels, lvl1pPr to lvl9pPr, map to indexes 0 to 8; a level not present
				// in the node stays null.
				this.listStyles = new ParagraphProperties[9];
				
				//Iterate over the defined list styles and set them to the correct index in the array
				for(int x = 0; x < n.getChildNodes().getLength(); x++)
				{
					Node listStyleNode = n.getChildNodes().item(x);
					if(listStyleNode.getNodeName().equals("a:defPPr")) this.defaultParagraphProperties = new ParagraphProperties(listStyleNode, dpi);
					else if(listStyleNode.getNodeName().endsWith("pPr"))
					{
						// Reads the digit at position 5 of names like "a:lvl3pPr" and converts it
						// to a zero-based index, giving 2; a name ending in "pPr" without a digit
						// there throws.
						int levelIndex = Integer.parseInt(listStyleNode.getNodeName().substring(5, 6)) - 1;
						this.listStyles[levelIndex] = new ParagraphProperties(listStyleNode, dpi);
					}
				}
			}
		}
	}
	
	public TextBody copy()
	{
		TextBody rval = new TextBody();
		// The paragraph list is a new list, but the PptxParagraph objects in it are shared with
		// the original.
		rval.paragraphs = new ArrayList<>(this.paragraphs);
		if(this.listStyles != null)
		{
			rval.listStyles = new ParagraphProperties[9];
			// Assumes a list style array of length 9, as built by the parsing constructor.
			for(int i = 0; i < 9; i++)
			{
				if(this.listStyles[i] != null) rval.listStyles[i] = this.listStyles[i].copy();
				else rval.listStyles[i] = null;
			}
		}
		
		if(this.properties != null) rval.properties = this.properties.copy();
		if(this.defaultParagraphProperties != null) rval.defaultParagraphProperties = this.defaultParagraphProperties.copy();
		return rval;
	}
	
	@Override
	public String toString()
	{
		String rval = "";
		for(PptxParagraph p : this.paragraphs) rval += p.toString() + " ";
		return rval;
	}
}
