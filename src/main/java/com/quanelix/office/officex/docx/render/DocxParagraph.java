/*
 * Turns parsed DOCX paragraph properties into layout state: indents, alignment, borders, shading,
 * frame flag and line spacing, plus spacing before and after. setPropertiesFromParagraphData
 * stores the properties and applies the fixed formatting. setSpacingInfo must follow it, because
 * applySpacingBefore reads xmlData without a null check. Spacing before can collapse against the
 * previous paragraph when auto spacing is on. The right-to-left flag comes from run data and flips
 * the sign of every indent getter.
 */
package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.docx.parse.numbering.DocxNumData;
import com.quanelix.office.officex.docx.parse.paragraph.DocxBorderData;
import com.quanelix.office.officex.docx.parse.paragraph.DocxParagraphProperties;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.layout.Borders;
import com.quanelix.office.officex.layout.Paragraph;

/**
 * A extension of the paragraph class. Handles paragraph specific parsing.
 */
public class DocxParagraph extends Paragraph {

    /**
     * Boxed flags that start false. The getters unbox them, so they must never be set to null.
     */
    private Boolean beforeAutoSpacing = false;
    private Boolean afterAutoSpacing = false;

    public Boolean frame = false;
    public DocxNumData num;
    /**
     * Set only when the properties carry a line spacing value. A missing rule is treated as
     * "auto".
     */
    private String lineSpacingRule;
    /**
     * For "auto" this is a multiple of single spacing, while for "exact" and "atLeast" it is a
     * pixel height at the given resolution.
     */
    private float lineSpacingValue;
    public DocxParagraphProperties xmlData;

    public String getLineSpacingRule() {
        return lineSpacingRule;
    }

    public float getLineSpacingValue() {
        return lineSpacingValue;
    }

    public DocxNumData getNum() {
        return num;
    }

    public void setNum(DocxNumData _num) {
        num = _num;
    }

    public void setBeforeAutoSpacing(boolean _beforeAutoSpacing) {
        beforeAutoSpacing = _beforeAutoSpacing;
    }

    public boolean getBeforeAutoSpacing() {
        return beforeAutoSpacing;
    }

    public void setAfterAutoSpacing(boolean _afterAutoSpacing) {
        afterAutoSpacing = _afterAutoSpacing;
    }

    public boolean getAfterAutoSpacing() {
        return afterAutoSpacing;
    }

    public void setXMLData(DocxParagraphProperties pData) {
        xmlData = pData;
    }

    public DocxParagraphProperties getXMLData() {
        return xmlData;
    }

    /**
     * setXMLData must run first because every apply step reads xmlData. pData must be non-null,
     * since applyFrame dereferences it straight away.
     */
    public void setPropertiesFromParagraphData(DocxParagraphProperties pData) {
        setXMLData(pData);
        applyFrame();
        applyShading();
        applyAlignment();
        applyIndent();
        applyBorders();
    }

    /**
     * Order is line spacing, then spacing before (which may look at prevParagraph's last line and
     * auto-spacing flag), then spacing after.
     */
    public void setSpacingInfo(int resolution, DocxParagraph prevParagraph) {
        applyLineSpacing(resolution);
        applySpacingBefore(prevParagraph, resolution);
        calcEndLineSp(resolution);
    }

    public void setPropertiesFromRunData(DocxRunData rData) {
        // Missing run data or a missing rtl value falls back to left-to-right.
        if ((rData != null) && (rData.rtl != null)) {
            setrToL(rData.rtl);
        } else {
            setrToL(false);
        }
    }

    public float getParagraphIndent() {
        // This function return the indentation offset that the start of a row in this paragraph needs
        if (!getrToL()) {
            if ((getIndent() != null) && (getIndent().getLeft() != null)) {
                return getIndent().getLeft();
            }
        }
        else {
            if ((getIndent() != null) && (getIndent().getRight() != null)) {
                // For right-to-left the right indent is negated, so a right indent of 20 yields
                // -20 and shifts rows the other way.
                return -getIndent().getRight();
            }
        }
        return 0;
    }

    public float getFirstLineIndent() {
        // Return the first line indent offset
        if ((getIndent() != null) && (getIndent().getFirstLine() != null) && (getIndent().getHanging() == null) && (lines.size() == 0)) {
            if (!getrToL()) {
                return getIndent().getFirstLine();
            }
            else {
                return -getIndent().getFirstLine();
            }

        }
        return 0;
    }

    public float getHangingIndent() {
        // Unlike the first-line indent, this is returned whatever the line count. Left-to-right
        // gives a negative value, so a hanging of 30 pulls the row back by 30.
        if ((getIndent() != null) && (getIndent().getHanging() != null)) {
            if (!getrToL()) {
                return -getIndent().getHanging();
            }
            else {
                return getIndent().getHanging();
            }
        }
        return 0;
    }

    public void calcEndLineSp(int resolution) {
        if (xmlData != null) {
            if (xmlData.getSpAfterAutospacing() != null) {
                setAfterAutoSpacing(xmlData.getSpAfterAutospacing());
            }
            // Auto spacing after overrides any explicit value. An explicit spAfter is used only
            // when spAfterLines is absent, and only if it is larger than the current spacing.
            if ((xmlData.getSpAfterAutospacing() != null) && xmlData.getSpAfterAutospacing()) {
                // Scaled from 300 dpi, so at resolution 150 this gives 60 * 0.5 = 30.
                float afterSp = 60 * (resolution / 300f);
                setSpAfter(afterSp);
            } else if ((xmlData.getSpAfterLines() == null) && (xmlData.getSpAfter() != null)) {
                if (xmlData.getSpAfter() > getSpAfter()) {
                    setSpAfter(xmlData.getSpAfter());
                }
            }
        }
    }

    @Override
    public DocxParagraph clone() {
        // Copies formatting only. xmlData, frame, shading, the auto-spacing flags and laid-out
        // lines are not carried over, and num is shared by reference.
        DocxParagraph newPara = new DocxParagraph();
        newPara.alignment = this.alignment;
        newPara.setrToL(this.getrToL());
        newPara.setWidth(this.getWidth());
        newPara.setBorders(this.getBorders());
        newPara.setSpBefore(this.getSpBefore());
        newPara.setSpAfter(this.getSpAfter());
        newPara.num = this.num;
        newPara.setIndent(this.getIndent());
        newPara.setSpAfter(this.getSpAfter());
        newPara.setSpBefore(this.getSpBefore());
        newPara.lineSpacingRule = this.lineSpacingRule;
        newPara.lineSpacingValue = this.lineSpacingValue;

        return newPara;
    }

    /********************************************
     * * Private functions * *
     ********************************************/

    private void applyFrame() {
        if (xmlData.getFrameProperties() != null) {
            // Only ever set to true here, so a frame flag from an earlier call is never cleared.
            frame = true;
        }
    }

    private void applyShading() {
        if (xmlData.shd != null) {
            if (xmlData.shd.fill != null) {
                shading = xmlData.shd.fill;
            }
        }
    }

    private void applyAlignment() {
        setAlignment(xmlData.getJc());
    }

    private void applyIndent() {
        // getInd() must be non-null, since copy() is called on it directly.
        setIndent(xmlData.getInd().copy());
    }

    private void applyBorders() {
        if (xmlData.getBorders() != null) {
            DocxBorderData[] borderData = xmlData.getBorders();
            // Borders are reset to the default paragraph setup before the parsed border data is
            // added. Without border data, the existing borders stay unchanged.
            setBorders(Borders.defaultParagraphSetUp());
            getBorders().addInfo(borderData);
        }
    }

    private void applyLineSpacing(int resolution) {
        if (xmlData.getSpLine() != null) {
            String vAdd = xmlData.getSpLine();

            if (xmlData.getSpLineRule() != null) {
                lineSpacingRule = xmlData.getSpLineRule();
            } else {
                lineSpacingRule = "auto";
            }
            if (lineSpacingRule.equals("auto")) {
                // The value is in 240ths of a line, so 360 gives 1.5. Any rule other than auto,
                // exact or atLeast leaves lineSpacingValue unchanged.
                lineSpacingValue = Float.parseFloat(vAdd) / 240.0f;
            }
            else if (lineSpacingRule.equals("exact") || lineSpacingRule.equals("atLeast")) {
                lineSpacingValue = OfficeHelper.twipsToPixF(vAdd, resolution);
            }
        }
    }

    private void applySpacingBefore(DocxParagraph prevParagraph, int resolution) {
        DocxParagraphProperties pData = xmlData;
        if (pData.getSpBeforeAutospacing() != null) {
            setBeforeAutoSpacing(pData.getSpBeforeAutospacing());
        }

        // COnsider Autospacings and spLines
        if (((pData.getSpBeforeAutospacing() == null) || (pData.getSpBeforeAutospacing() == false))
                && (pData.getSpBeforeLines() == null) && (pData.getSpBefore() != null)) {
            // An explicit spBefore is used only when before-auto-spacing is off and no
            // spBeforeLines value is given.
            setSpBefore(pData.getSpBefore());
        }
        // When either this paragraph auto-spaces before or the previous one auto-spaces after, the
        // explicit value is replaced.
        if ((prevParagraph != null) && (this.getBeforeAutoSpacing() || prevParagraph.getAfterAutoSpacing())) {
            // Holds current and previous paragraphs' numPr id's respectively.
            int currNumId = -1;
            // The two defaults differ, so two paragraphs with no numbering never compare as the
            // same list.
            int prevNumId = -2;
            if ((this.getXMLData() != null) && (this.getXMLData().getNumPr() != null) && (this.getXMLData()
                    .getNumPr().getNumId() != null)) {
                currNumId = this.getXMLData().getNumPr().getNumId();
            }
            if ((prevParagraph.getXMLData() != null) && (prevParagraph.getXMLData().getNumPr() != null) && (prevParagraph
                    .getXMLData().getNumPr().getNumId() != null)) {
                prevNumId = prevParagraph.getXMLData().getNumPr().getNumId();
            }
            // Consecutive items of the same numbering list get no gap. Otherwise the gap equals
            // the height of the previous paragraph's last line (for example 24), or 0 if that
            // paragraph has no lines.
            if (currNumId == prevNumId) {
                setSpBefore(0f);
            } else if (prevParagraph.lines.size() > 0) {
                setSpBefore(prevParagraph.lines.get(prevParagraph.lines.size() - 1).getHeight());
            } else {
                setSpBefore(0f);
            }
        }
    }
}
