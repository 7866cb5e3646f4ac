package com.quanelix.office.officex.pptx.parse.shapes;

import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.GroupFill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.Transform;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * This class contains the properties that define a PowerPoint group shape object.  It is typically used by the
 * PptxGroupShape class or a derivative.  PowerPoint 2007 files are essentially ZIPs, so the data in this class comes
 * from XML encased within a ZIP archive.
 */
public class PptxGroupShapeProperties
{
    //<editor-fold desc="Public Variables">
    /**
     * Transform data for the group shape.  It describes the location of the group and its children shapes.
     */
    public Transform transform;
    /**
     * Fill properties for the group shape.  It sets a background fill that WILL be rendered when viewed in compatible
     * renderers.
     */
    public Fill fill;
    //</editor-fold>

    /**
     * This constructor will load all properties for this instance from a given XmlNode object.
     *
     * @param node The XmlNode that contains the properties.
     */
    public PptxGroupShapeProperties(Node node, Hashtable<String, OfficeRelData> rels, int absoluteIndex)
    {
        // loop through the shape properties
        int subNodeCount = node.getChildNodes().getLength();
        // Each fill element replaces the previous one, so when several appear, the last one in
        // document order wins.
        for(int subNodeIndex = 0; subNodeIndex < subNodeCount; subNodeIndex++)
        {
            Node subNode = node.getChildNodes().item(subNodeIndex);
            String subNodeName = OfficeHelper.getNodeName(subNode);

            // Transform - the affine transformation that represents how a shape is represented as objects
            if(subNodeName.equals("xfrm"))
                this.transform = new Transform(subNode, absoluteIndex);

                // Possible fill methods for shapes
            else if(subNodeName.equals("noFill"))
                this.fill = new NoFill();
            else if(subNodeName.equals("solidFill"))
                this.fill = new SolidFill(subNode);
            else if(subNodeName.equals("gradFill"))
                this.fill = new GradientFill(subNode);
            else if(subNodeName.equals("blipFill"))
                this.fill = new BlipFill(subNode, rels, absoluteIndex);
            else if(subNodeName.equals("pattFill"))
                this.fill = new PatternFill(subNode);
            else if(subNodeName.equals("grpFill"))
                this.fill = new GroupFill();
        }
    }

    /**
     * This constructor will create an empty/default set of properties.
     *
     */
    public PptxGroupShapeProperties()
    {
    }

    /**
     * Makes a deep, discrete copy of this object and its full inheritance chain.
     *
     * @return A copy of the object.
     */
    public PptxGroupShapeProperties copy()
    {
        // Builds from the empty constructor and deep-copies only the fields that are non-null.
        PptxGroupShapeProperties retval = new PptxGroupShapeProperties();

        if(this.transform != null)
            retval.transform = this.transform.copy();

        if(this.fill != null)
            retval.fill = this.fill.copy();

        return retval;
    }

    /**
     * Returns a PptxGroupShapeProperties object that combines the two given in a PowerPoint-centric method.  All
     * non-null properties contained in the foreground object will take precedence over the background's.
     *
     * @param background The background properties.
     * @param foreground The foreground properties.
     * @return The overlayed properties.
     */
    public static PptxGroupShapeProperties overlay(PptxGroupShapeProperties background, PptxGroupShapeProperties foreground)
    {
        // Fields are replaced whole, not merged; a foreground transform replaces every part of the
        // background transform.
        PptxGroupShapeProperties retval = background.copy();

        if(foreground.transform != null)
            retval.transform = foreground.transform.copy();

        if(foreground.fill != null)
            retval.fill = foreground.fill.copy();

        return retval;
    }
}
