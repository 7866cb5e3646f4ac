package com.quanelix.office.officex.drawing.parse.shapes;

import com.quanelix.office.officex.drawing.parse.text.ParagraphData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphPropertiesData;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * A text body: its paragraphs in document order, body properties, default paragraph properties and
 * per-level list styles.
 */
public class TextBodyData
{   
	/**
	 * Starts empty, so a body with no paragraph children gives an empty list rather than null.
	 */
	public ArrayList<ParagraphData> paragraphs = new ArrayList<>();
	public TextBodyPropertiesData properties;
	ParagraphPropertiesData defaultParagraphProperties;
	/**
	 * Null until a list style element is read. After that it holds nine entries, one per level,
	 * with unset levels null.
	 */
	public ParagraphPropertiesData[] listStyles;
	
	public ArrayList<ParagraphData> getParagraphs()
	{
		return this.paragraphs;
	}
	
	/**
	 * Overlays a specified TextBody on to a base TextBody by copying the non null fields from the 
	 * overlay TextBody
	 */
	public static TextBodyData overlay(TextBodyData base, TextBodyData overrides)
	{
		// Starts from a copy of the base, so the base is never modified.
		TextBodyData rval = base.copy();
		// Paragraphs are not merged: a non-null override list replaces the base list entirely,
		// even when it is empty.
		if(overrides.paragraphs != null) rval.paragraphs = new ArrayList<>(overrides.paragraphs);
		// Base and overrides must both be non-null; base.copy() and the field reads throw
		// otherwise.
		if(overrides.properties != null)
		{
			// Body properties merge field by field when both exist; otherwise the override's copy
			// is used alone.
			if(base.properties != null) rval.properties = TextBodyPropertiesData.overlay(base.properties, overrides.properties);
			else rval.properties = overrides.properties.copy();
		}
		
		// The default paragraph properties are replaced whole, not merged.
		if(overrides.defaultParagraphProperties != null) rval.defaultParagraphProperties = overrides.defaultParagraphProperties.copy();
		if(overrides.listStyles != null)
		{
			// The cloned array holds the same ParagraphPropertiesData objects as overrides, not copies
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
					else rval.listStyles[i] = ParagraphPropertiesData.overlay(rval.listStyles[i], overrides.listStyles[i]);
				}
			}
		}
		
		return rval;
	}
	
	public TextBodyData()
	{
	}
	
	/**
	 * Constructor that should be used by a slide parser. Parses a text body from a shape contained in a slide.
	 * @param textBodyNode the {@code <p:txBody>} node.
	 */
	public TextBodyData(Node textBodyNode, Hashtable<String, OfficeRelData> rels, int dpi)
	{
		//Parse the paragraph nodes and add it to an ArrayList
		Node n;
		// Only children named with the "a:" prefix are recognised; text nodes and other names are
		// ignored.
		for(int i = 0; i < textBodyNode.getChildNodes().getLength(); i++)
		{
			n = textBodyNode.getChildNodes().item(i);
			
			if(n.getNodeName().equals("a:p")) this.paragraphs.add(new ParagraphData(n, rels, dpi));
			else if(n.getNodeName().equals("a:bodyPr")) this.properties = new TextBodyPropertiesData(n, dpi);
			else if(n.getNodeName().equals("a:lstStyle")) 
			{
				// Nine list levels, lvl1pPr to lvl9pPr, map to indexes 0 to 8; a level not present
				// in the node stays null.
				this.listStyles = new ParagraphPropertiesData[9];
				
				//Iterate over the defined list styles and set them to the correct index in the array
				for(int x = 0; x < n.getChildNodes().getLength(); x++)
				{
					Node listStyleNode = n.getChildNodes().item(x);
					if(listStyleNode.getNodeName().equals("a:defPPr")) this.defaultParagraphProperties = new ParagraphPropertiesData(listStyleNode, rels, dpi);
					else if(listStyleNode.getNodeName().endsWith("pPr"))
					{
						// Reads the digit at position 5 of names like "a:lvl3pPr" and converts it
						// to a zero-based index, giving 2; a name ending in "pPr" without a digit
						// there throws.
						int levelIndex = Integer.parseInt(listStyleNode.getNodeName().substring(5, 6)) - 1;
						this.listStyles[levelIndex] = new ParagraphPropertiesData(listStyleNode, rels, dpi);
					}
				}
			}
		}
	}
	
	/**
	 * Reads a txBody / txPr / rich element from the reader, in the same way as the node
	 * constructor.
	 */
	public TextBodyData(SnowReader reader, Hashtable<String, OfficeRelData> rels, int dpi)
	{
		// The reader gives local names, so this path needs no prefix, unlike the node constructor.
		reader.forEachChildElement((String name) -> {
			if(name.equals("p")) this.paragraphs.add(new ParagraphData(reader, rels, dpi));
			else if(name.equals("bodyPr")) this.properties = new TextBodyPropertiesData(reader, dpi);
			else if(name.equals("lstStyle"))
			{
				// A second list style element starts a fresh array, so levels read from an earlier
				// one are lost.
				this.listStyles = new ParagraphPropertiesData[9];
				// The level comes from the character after "lvl", so "lvl3pPr" goes to index 2.
				reader.forEachChildElement((String level) -> {
					if(level.equals("defPPr")) this.defaultParagraphProperties = new ParagraphPropertiesData(reader, rels, dpi);
					else if(level.startsWith("lvl") && level.endsWith("pPr"))
						this.listStyles[Integer.parseInt(level.substring(3, 4)) - 1] = new ParagraphPropertiesData(reader, rels, dpi);
				});
			}
		});
	}

	public TextBodyData copy()
	{
		TextBodyData rval = new TextBodyData();
		// The paragraph list is a new list, but the ParagraphData objects in it are shared with
		// the original.
		rval.paragraphs = new ArrayList<>(this.paragraphs);
		if(this.listStyles != null)
		{
			// The copy always gets nine entries; each set level is deep-copied.
			rval.listStyles = new ParagraphPropertiesData[9];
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
		// Each paragraph is followed by one space, so the text ends with a space. An empty body
		// gives "".
		for(ParagraphData p : this.paragraphs) rval += p.toString() + " ";
		return rval;
	}
}
