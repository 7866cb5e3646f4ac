/*
 * Builds a slide shape or connector from its XML node: the non-visual name, hidden flag and
 * placeholder, then the shape properties, style and text body, plus the image embed target when
 * the fill is an image fill. overlay combines an inherited background shape with a foreground
 * shape. It starts from a deep copy of the background and lets each foreground value replace or
 * merge into it. copy produces the deep copies that overlay starts from.
 */
package com.quanelix.office.officex.pptx.parse.shapes;

import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.drawing.parse.shapes.ShapeStyleData;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.pptx.parse.slides.SlideObject;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class PptxShape extends SlideObject
{
    //<editor-fold desc="Public Variables">
    public String name;
    /**
     * Set from the shape node's own useBgFill attribute and stays false when that attribute is
     * absent.
     */
    boolean useBgFill;
    public ShapePropertiesData shapeProps;
    private ShapeStyleData style;
    public TextBodyData textBody;
    /**
     * Read from the cNvPr hidden attribute; overlay keeps the background's value, since it never
     * reads foreground.hidden.
     */
    public boolean hidden;
    //</editor-fold>

    //<editor-fold desc="Private Variables">
    public String sourcePath;
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public ShapeStyleData getStyle()
    {
        return this.style;

    }
    //</editor-fold>

    public static PptxShape overlay(PptxShape background, PptxShape foreground)
    {
        // Starting from a background copy means any field the foreground leaves unset (hidden,
        // sourcePath, a background-only style) carries over unchanged.
        PptxShape retval = background.copy();

        // name and useBgFill are taken from the foreground without a null check, so a foreground
        // with no name clears the background's name.
        retval.name = foreground.name;
        retval.useBgFill = foreground.useBgFill;

        // Four cases: only the foreground has properties, so they are copied; only the background
        // has them, so they are copied again; both have them, so ShapePropertiesData.overlay
        // merges them; neither has them, so the field stays null.
        if(background.shapeProps == null && foreground.shapeProps != null)
            retval.shapeProps = foreground.shapeProps.copy();
        else if(background.shapeProps != null && foreground.shapeProps == null)
            retval.shapeProps = background.shapeProps.copy();
        else if(background.shapeProps != null && foreground.shapeProps != null)
            retval.shapeProps = ShapePropertiesData.overlay(background.shapeProps, foreground.shapeProps);

        // When both placeholders exist, the foreground's placeholder is copied whole. The later
        // branches check each placeholder for null before dereferencing it, and a foreground-only
        // placeholder is copied whole.
        if(foreground.getPlaceholder() != null && background.getPlaceholder() != null)
            retval.setPlaceholder(foreground.placeholder.copy());
        else if(foreground.getPlaceholder() == null && background.getPlaceholder() != null)
            retval.getPlaceholder().type = background.getPlaceholder().type;
        else if(background.getPlaceholder() == null && foreground.getPlaceholder() != null)
            retval.setPlaceholder(foreground.getPlaceholder().copy());
        else if(background.getPlaceholder() != null && foreground.getPlaceholder() != null)
            retval.getPlaceholder().type = foreground.getPlaceholder().type;

        // When only the background has a style, the copied one stays; when both have one, they are
        // merged.
        if(background.style == null && foreground.style != null)
            retval.style = foreground.style.copy();
        else if(background.style != null && foreground.style != null)
            retval.style = ShapeStyleData.overlay(background.style, foreground.style);

        // The text bodies are merged only when the foreground has one; background.textBody is
        // passed as is and may be null.
        if(foreground.textBody != null)
            retval.textBody = TextBodyData.overlay(background.textBody, foreground.textBody);

        // A foreground without an image fill has a null sourcePath, so the background's image path
        // survives from the copy.
        if(foreground.sourcePath != null)
        {
            retval.sourcePath = foreground.sourcePath;
        }

        return retval;
    }

    /**
     * Used only by copy, which fills an empty shape field by field.
     */
    private PptxShape()
    {

    }

    public PptxShape(Node shapeNode, Hashtable<String, OfficeRelData> rels, int absoluteIndex)
    {
        // Read from the shape element itself rather than from a child node.
        if(shapeNode.getAttributes().getNamedItem("useBgFill") != null)
            this.useBgFill = OfficeHelper.stringToBool(shapeNode.getAttributes().getNamedItem("useBgFill").getNodeValue());

        int subNodeCount = shapeNode.getChildNodes().getLength();

        for(int subNodeIndex = 0; subNodeIndex < subNodeCount; subNodeIndex++)
        {
            Node subNode = shapeNode.getChildNodes().item(subNodeIndex);
            // Children not matched below are skipped, and a repeated child overwrites the earlier
            // result because each match assigns a field.
            String subNodeName = OfficeHelper.getNodeName(subNode);

            // Parse for other subnodes
            if(subNodeName.equals("nvSpPr") || subNodeName.equals("nvCxnSpPr"))
            {
                // loop through non-visual properties
                int subNonVisualCount = subNode.getChildNodes().getLength();
                // nvSpPr for shapes and nvCxnSpPr for connectors are walked the same way, so one
                // loop serves both.
                for(int subNonVisualIndex = 0; subNonVisualIndex < subNonVisualCount; subNonVisualIndex++)
                {
                    Node subSubNode = subNode.getChildNodes().item(subNonVisualIndex);
                    String subSubNode_Name = OfficeHelper.getNodeName(subSubNode);

                    // Load the placeholder data, if it exists
                    if(subSubNode_Name.equals("nvPr"))
                    {
                        // Load the placeholder for all slide shape types
                        int nvPrCount = subSubNode.getChildNodes().getLength();
                        for(int nvPrIndex = 0; nvPrIndex < nvPrCount; nvPrIndex++)
                        {
                            Node ph = subSubNode.getChildNodes().item(nvPrIndex);
                            // Every ph child sets the placeholder, so if there are several, the
                            // last one wins.
                            if(OfficeHelper.getNodeName(ph).equals("ph"))
                                this.setPlaceholder(new PlaceholderData(ph));
                        }
                    }
                    else if(subSubNode_Name.equals("cNvPr"))
                    {
                        // Load the properties needed for non-visual display
                        for(int propIndex = 0; propIndex < subSubNode.getAttributes().getLength(); propIndex++)
                        {
                            // Attributes are matched by name; any cNvPr attribute other than name
                            // and hidden is ignored.
                            Node cNvProp = subSubNode.getAttributes().item(propIndex);
                            if(cNvProp.getNodeName().equals("name"))
                                this.name = cNvProp.getNodeValue();
                            else if(cNvProp.getNodeName().equals("hidden"))
                                hidden = OfficeHelper.stringToBool(cNvProp.getNodeValue());
                        }
                    }
                }
            }
            else if(subNodeName.equals("spPr"))
            {
                this.shapeProps = new ShapePropertiesData(subNode, rels, absoluteIndex);

                // Fill out the source path if there is a BlipFill
                if(shapeProps.getFill() != null)
                {
                    // Only an image fill with a non-null embed target sets sourcePath; any other
                    // fill leaves it null.
                    if((this.shapeProps.getFill() instanceof BlipFill))
                    {
                        BlipFill blipFill = (BlipFill)shapeProps.getFill();
                        if(blipFill.embedTarget != null)
                            this.sourcePath = blipFill.embedTarget;
                    }
                }
            }
            else if(subNodeName.equals("style"))
                this.style = new ShapeStyleData(subNode);
            else if(subNodeName.equals("txBody"))
                this.textBody = new TextBodyData(subNode, rels, absoluteIndex);
        }
    }

    /**
     * Makes a deep, discrete copy of this object and its full inheritance chain.
     *
     * @return A copy of the object.
     */
    @Override
    public PptxShape copy()
    {
        // name and sourcePath are shared, since Java strings are immutable; the placeholder,
        // properties, style and text body are copied through their own copy methods.
        PptxShape retval = new PptxShape();

        retval.useBgFill = this.useBgFill;
        retval.hidden = this.hidden;

        if(this.getPlaceholder() != null)
            retval.setPlaceholder(this.getPlaceholder().copy());

        if(this.shapeProps != null)
            retval.shapeProps = this.shapeProps.copy();

        if(this.style != null)
            retval.style = this.style.copy();

        if(this.textBody != null)
            retval.textBody = this.textBody.copy();

        if(this.name != null)
            retval.name = this.name;

        if(this.sourcePath != null)
            retval.sourcePath = this.sourcePath;

        return retval;
    }

}
