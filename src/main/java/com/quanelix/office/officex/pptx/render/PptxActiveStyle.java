package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.drawing.parse.text.FieldData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.RunData;
import com.quanelix.office.officex.drawing.parse.text.RunPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.TextRun;

import java.util.ArrayList;

/**
 * Tracks the paragraph and run being rendered and recomputes the effective paragraph and run
 * properties whenever either changes.
 */
public class PptxActiveStyle {
    private ArrayList<ParagraphPropertiesData> masterParagraphLevels;
    private TextRun currRun = null;
    private ParagraphData currParagraph = null;
    private ParagraphPropertiesData[] currListStyles;
    private RunPropertiesData runProps = null;
    private ParagraphPropertiesData parProps = null;

    public PptxActiveStyle(){
    }

    public void setMasterSlideParagraphLevels(ArrayList<ParagraphPropertiesData> levels){
        // Copies the list so later changes to the caller's list do not alter the master levels
        // used here.
        masterParagraphLevels = new ArrayList<ParagraphPropertiesData>(levels);
    }

    public void setCurrParagraph(ParagraphData par){
        currParagraph = par;
        // Run properties depend on the paragraph's default run properties, so they are recomputed
        // here as well.
        resolveStyles();
    }

    public void setCurrRun(TextRun run){
        currRun = run;
        resolveStyles();
    }

    /**
     * Does not recompute styles; set this before the paragraph or run so the list style is
     * included.
     */
    public void setCurrListStyles(ParagraphPropertiesData[] listStyles){
        currListStyles = listStyles;
    }

    public RunPropertiesData getRunProps(){
        return runProps;
    }

    public ParagraphPropertiesData getParProps(){
        return parProps;
    }

    /**
     * Requires setMasterSlideParagraphLevels to have been called, otherwise the size lookup below
     * throws.
     */
    private void resolveStyles(){
        // When we resolve styles, these are the steps:
        // 1. Resolve paragraph properties: The base style S is defaultStyle
        // 2. S := Master paragraph properties for the current level
        // 3. S := S overwritten by LstStyle paragraph properties for the current level, *if* there is such a level
        // 4. S := S overwritten by current paragraph properties
        // 5. For a text run, the final run properties P for that run are: The P of the paragraph with run props overwritten by the run props of the run itself.

        if(currParagraph != null && currParagraph.properties != null)
            parProps = currParagraph.properties.copy();
        else
            parProps = new ParagraphPropertiesData();

        // Negative levels are clamped to 0 so they can be used as array and list indexes.
        if(parProps.level < 0)
            parProps.level = 0;

        // Levels past the last master level reuse the last one, e.g. level 5 with 3 master levels
        // uses index 2; with an empty list the result is -1.
        int masterLevel = Math.min(parProps.level, masterParagraphLevels.size() - 1);
        ParagraphPropertiesData tmpStyle = (masterLevel >= 0) ? masterParagraphLevels.get(masterLevel).copy() : new ParagraphPropertiesData(); // start with base master style for this paragraph

        // The bound is length - 1, so the last entry of the list style array is never applied.
        if((currListStyles != null) && (parProps.level < (currListStyles.length -1)) && currListStyles[parProps.level] != null) { // if we find list style override for current level,
            tmpStyle = ParagraphPropertiesData.overlay(tmpStyle, currListStyles[parProps.level]);  // then overwrite our master defaults with it
        }

        // Paragraph properties take precedence over both master and list style values.
        parProps = ParagraphPropertiesData.overlay(tmpStyle, parProps); // finally overwrite with the paragraph properties

        // Run properties start empty, then take the paragraph defaults, then the run's own
        // properties, each later layer winning.
        runProps = new RunPropertiesData();
        if(parProps.defaultRunProperties != null){
            runProps = RunPropertiesData.overlay(runProps, parProps.defaultRunProperties);
        }
        // Text runs other than RunData and FieldData keep only the paragraph defaults.
        if(currRun instanceof RunData){
            RunData dRun = (RunData)currRun;
            if(dRun.properties != null){
                runProps = RunPropertiesData.overlay(runProps, dRun.properties);
            }
        } else if(currRun instanceof FieldData){
            FieldData dField = (FieldData)currRun;
            if(dField.runProps != null){
                runProps = RunPropertiesData.overlay(runProps, dField.runProps);
            }
        }
    }
}
