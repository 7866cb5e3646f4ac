package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.pptx.parse.text.ParagraphProperties;
import com.quanelix.office.officex.pptx.parse.text.PptxParagraph;
import com.quanelix.office.officex.pptx.parse.text.runs.Field;
import com.quanelix.office.officex.pptx.parse.text.runs.PptxRun;
import com.quanelix.office.officex.pptx.parse.text.runs.RunProperties;
import com.quanelix.office.officex.pptx.parse.text.runs.TextRun;

import java.util.ArrayList;

/**
 * Resolves the effective paragraph and run properties for the text being drawn by layering master
 * level defaults, list styles, paragraph properties and then the current run's own properties,
 * later layers overriding earlier ones.
 */
public class PptxActiveStyle
{
	private ArrayList<ParagraphProperties> masterLevels;
	private PptxParagraph currParagraph = null;
	private ParagraphProperties[] currListStyles;
	private TextRun currRun = null;
	
	private RunProperties runProps = null;
	private ParagraphProperties parProps = null;
	
	/**
	 * Sets the master slide paragraph levels.
	 * @param masterLevels
	 */
	public void setMasterSlideParagraphLevels(ArrayList<ParagraphProperties> masterLevels)
	{
		// Copied so later changes to the caller's list do not change the levels used here;
		// recompute requires this to be set first and to hold an entry for every paragraph level
		// in use.
		this.masterLevels = new ArrayList<ParagraphProperties>(masterLevels);
	}
	
	/**
	 * Sets the current paragraph.
	 * Paragraph properties and default run properties are pre-computed
	 * @param par
	 */
	public void setCurrParagraph(PptxParagraph par)
	{
		currParagraph = par;
		recompute();
	}
	
	/**
	 * Recomputes everything, so call setCurrParagraph first; otherwise the run is layered onto the
	 * previous paragraph's properties.
	 */
	public void setCurrRun(TextRun tr)
	{
		currRun = tr;
		recompute();
	}
	
	/**
	 * Does not trigger a recompute; set this before setCurrParagraph or setCurrRun for it to take
	 * effect.
	 */
	public void setCurrListStyles(ParagraphProperties[] listStyles)
	{
		currListStyles = listStyles;
	}
	
	public RunProperties getRunProps()
	{
		return runProps;
	}
	
	public ParagraphProperties getParProps()
	{
		return parProps;
	}
	
	/**
	 * Rebuilds parProps and runProps from scratch on every call, so earlier results are never
	 * reused.
	 */
	private void recompute()
	{
		// Start with paragraph-level properties (if they exist)
		if(currParagraph != null && currParagraph.properties != null)
			parProps = currParagraph.properties.copy();
		else
			parProps = new ParagraphProperties();
		
		// Reset negative level numbers to 0
		if(parProps.level < 0)
		{
			// A level above the master list size still throws from masterLevels.get below.
			parProps.level = 0;
		}
		
		// Base paragraph styles - first layout, then list styles
		ParagraphProperties base = masterLevels.get(parProps.level).copy();
		
		// With three list styles only levels 0 and 1 are applied, because the bound is length - 1.
		if(currListStyles != null && parProps.level < currListStyles.length - 1 && currListStyles[parProps.level] != null)
			base = ParagraphProperties.overlay(base, currListStyles[parProps.level]);
		
		// Actual paragraph styles overlay over the layout styles
		parProps = ParagraphProperties.overlay(base, parProps);
		
		// Set any run properties here
		runProps = new RunProperties();
		// Run defaults come from the merged paragraph properties, so master and list defaults
		// apply even when the paragraph has none.
		if(parProps.defaultRunProperties != null)
			runProps = RunProperties.overlay(runProps, parProps.defaultRunProperties);
		
		// If there is a local run at the current level, set it here
		if(currRun instanceof PptxRun)
		{
			PptxRun tr = (PptxRun)currRun;
			if(tr.properties != null)
				runProps = RunProperties.overlay(runProps, tr.properties);
		}
		else if(currRun instanceof Field)
		{
			Field tr = (Field)currRun;
			if(tr.runProps != null)
				runProps = RunProperties.overlay(runProps, tr.runProps);
		}
	}
}
