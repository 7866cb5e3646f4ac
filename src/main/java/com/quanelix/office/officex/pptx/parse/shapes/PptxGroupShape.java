package com.quanelix.office.officex.pptx.parse.shapes;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.pptx.parse.slides.PptxPicture;
import com.quanelix.office.officex.pptx.parse.slides.SlideObject;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * A class to handle "group" shape objects in PowerPoint 2007+.  Since PP2007+ files are essentially ZIPs, the data in
 * this object is loaded from a "p:grpSp" node that's part of a slide XML file.  This class has been tailored to suit
 * PowerPoint group shape objects and may be lacking functionality for other types of group shapes that may be part of
 * a MS Office suite file.
 */
public class PptxGroupShape extends SlideObject
{
    //<editor-fold desc="Private Variables">
    private ArrayList<SlideObject> objects = new ArrayList<SlideObject>();
    /**
     * Null until a grpSpPr child is parsed; overlay and copy both allow for that.
     */
    private PptxGroupShapeProperties properties;
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    /**
     * Gets a list of the objects in this group shape.  The quantity is determined by how many slide objects
     * are contained in the XML node that was used to load this object with its properties.
     *
     * @return List of slide objects.
     */
    public ArrayList<SlideObject> getObjects() { return this.objects; }

    /**
     * Sets the objects that are part of this group shape.
     *
     * @param value List of slide objects.
     */
    public void setObjects(ArrayList<SlideObject> value) { this.objects = value; }

    /**
     * Gets the properties that define the group shape.
     *
     * @return The properties object.
     */
    public PptxGroupShapeProperties getProperties() { return this.properties; }

    /**
     * Sets the properties for this group shape.
     *
     * @param value A PptxGroupShapeProperties object.
     */
    public void setProperties(PptxGroupShapeProperties value) { this.properties = value; }

    /**
     * Set only from a cNvPr hidden attribute; it defaults to visible.
     */
    public boolean hidden = false;
    //</editor-fold>

    /**
     * This static method will overlay two group shape objects and return a coalesced third object.  It follows a
     * design similar to what goes on behind the scenes in PowerPoint when a slide contains an object that is inherited
     * from the layout and/or master.
     *
     * @param background The background group shape object.
     * @param foreground The foreground group shape object.
     * @return The group shape that was a combination of the two inputs.
     */
    public static PptxGroupShape overlay(PptxGroupShape background, PptxGroupShape foreground)
    {
        // Starting from the background copy keeps the background's children first, so the
        // foreground's children are appended after them.
        PptxGroupShape retval = background.copy();

        // Children are added, not merged, so a child present in both inputs appears twice.
        for(SlideObject child : foreground.objects)
            retval.objects.add(child.copy());

        // A foreground with no properties leaves the background's properties in place.
        if(foreground.properties != null)
        {
            if(retval.properties == null)
                retval.properties = foreground.properties.copy();
            else
                retval.properties = PptxGroupShapeProperties.overlay(retval.properties, foreground.properties);
        }

        // The hidden flag comes only from the background, because copy carries it and the
        // foreground's value is never read.
        return retval;
    }

    /**
     * This constructor will load properties from an XmlNode that defines a group shape on a PowerPoint slide.
     *
     * @param groupRef The XmlNode that contains the group data.
     */
    public PptxGroupShape(Node groupRef, Hashtable<String, OfficeRelData> rels, int absolutePathPriority)
    {
        // Children are parsed in document order, so objects keeps the XML z-order. Unknown element
        // names are skipped.
        int subNodeCount = groupRef.getChildNodes().getLength();

        for(int subNodeIndex = 0; subNodeIndex < subNodeCount; subNodeIndex++)
        {
            Node subNode = groupRef.getChildNodes().item(subNodeIndex);
            String subNodeName = OfficeHelper.getNodeName(subNode);
            // Only the hidden attribute of cNvPr is read here; the group's name and id are not
            // kept.
            if(subNodeName.equals("nvGrpSpPr"))
            {
                    // loop through group non-visual shape properties
                    int subNonVisualCount = subNode.getChildNodes().getLength();
                    for(int subNonVisualIndex = 0; subNonVisualIndex < subNonVisualCount; subNonVisualIndex++)
                    {
                        Node subSubNode = subNode.getChildNodes().item(subNonVisualIndex);
                        if(OfficeHelper.getNodeName(subSubNode).equals("cNvPr"))
                        {
                            // Load the properties needed for non-visual display
                            if(subSubNode.getAttributes().getNamedItem("hidden") != null)
                                this.hidden = OfficeHelper.stringToBool(subSubNode.getAttributes().getNamedItem("hidden").getNodeValue());
                        }
                    }
            }
            // Parse for properties
            else if(subNodeName.equals("grpSpPr"))
                this.setProperties(new PptxGroupShapeProperties(subNode, rels, absolutePathPriority));
            else if(subNodeName.equals("sp") || subNodeName.equals("cxnSp"))
                this.getObjects().add(new PptxShape(subNode, rels, absolutePathPriority));
            else if(subNodeName.equals("grpSp"))
                this.getObjects().add(new PptxGroupShape(subNode, rels, absolutePathPriority));
            else if(subNodeName.equals("graphicFrame"))
                this.getObjects().add(new PptxGraphicFrame(subNode, rels, absolutePathPriority));
            else if(subNodeName.equals("pic"))
                this.getObjects().add(new PptxPicture(subNode, rels, absolutePathPriority));
        }
    }

    /**
     * Creates a group shape that can be populated programmatically.
     */
    public PptxGroupShape()
    {
    }

    /**
     * Makes a deep, discrete copy of this object and its full inheritance chain.
     *
     * @return A copy of the object.
     */
    @Override
    public PptxGroupShape copy()
    {
        // The null check on objects keeps the copy's list null if it was set to null; otherwise
        // each child is deep-copied through its own copy().
        PptxGroupShape retval = new PptxGroupShape();

        if(this.objects != null)
        {
            retval.objects = new ArrayList<SlideObject>();
            for(SlideObject curObj : this.objects)
            {
                retval.objects.add(curObj.copy());
            }
        }

        if(this.properties != null)
            retval.properties = this.properties.copy();

        // Copied because overlay relies on copy() to carry the background's hidden flag.
        retval.hidden = this.hidden;

        return retval;
    }
}
