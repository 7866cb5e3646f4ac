package com.quanelix.office.officex.pptx.parse.shapes;

import com.quanelix.office.officex.drawing.parse.shapes.Transform;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.pptx.parse.shapes.tables.PptxTable;
import com.quanelix.office.officex.pptx.parse.slides.SlideObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A PowerPoint-specific class to handle graphic frames that are present in PowerPoint 2007+ presentations.  A graphic
 * frame is a special type of frame that can contain a picture, a table, a chart, a SmartArt or an OLE Object.  This
 * class currently only supports the Table, Diagram Drawing and Chart objects.
 */
public class PptxGraphicFrame extends SlideObject
{
    //<editor-fold desc="Private Variables">
    private Transform transform;
    private PptxTable table;
    private String chartName;
    public String diagramDrawingName;
    //</editor-fold>

    //<editor-fold desc="Public Methods">

    /**
     * Gets the Transform object that is applied to this shape for rendering.  A Transform object can contain rotation,
     * position, size and flipping.
     *
     * @return The transform.
     */
    public Transform getTransform() { return transform; }

    /**
     * Convenience method to easily get the transformation position of this shape
     *
     * @return The transformation position
     */
    public Point getPosition() { return this.transform.offset.copy(); }

    /**
     * Convenience method to easily get the transformation size of this shape
     *
     * @return The tranformation size
     */
    public Point getExtents() { return this.transform.extents.copy(); }

    /**
     * Gets the table object associated with this instance.
     *
     * @return The table.
     */
    public PptxTable getTable() { return this.table; }

    /**
     * Sets the table object associated with this instance.
     *
     * @param table PptxTable object to associate
     */
    public void setTable(PptxTable table) { this.table = table; }

    /**
     * Gets the file name that this one relies on if a chart is involved here.
     *
     * @return The chart name.
     */
    public String getChartName() { return chartName; }
    //</editor-fold>

    /**
     * This constructor will load properties from an XmlNode that defines a graphic frame on a PowerPoint slide.
     *
     * @param graphicFrameNode The XmlNode that contains the graphic frame data.
     */
    public PptxGraphicFrame(Node graphicFrameNode, Hashtable<String, OfficeRelData> rels, int absoluteIndex)
    {
        // Built lazily on the first relIds element and then reused, so the relationship table is
        // scanned at most once per frame.
        ArrayList<String> diagramDrawingNames = null;

        // The child count is read once; the loop assumes the children do not change while the
        // frame is parsed.
        int subNodeCount = graphicFrameNode.getChildNodes().getLength();

        for(int subNodeIndex = 0; subNodeIndex < subNodeCount; subNodeIndex++)
        {
            Node subNode = graphicFrameNode.getChildNodes().item(subNodeIndex);
            String subNodeName = OfficeHelper.getNodeName(subNode);

            // Ignore the non-visual property data

            // Load the transform data
            if(subNodeName.equals("xfrm"))
                this.transform = new Transform(subNode, absoluteIndex);

            // Load the graphic data - contains the actual data that we care about
            else if(subNodeName.equals("graphic") && subNode.hasChildNodes() && OfficeHelper.getNodeName(subNode.getFirstChild()).equals("graphicData") && subNode.getFirstChild().hasChildNodes())
            {
                // Only the first child of graphicData is examined; any later siblings are ignored.
                Node graphicNode = subNode.getFirstChild().getFirstChild();
                String graphicNodeName = OfficeHelper.getNodeName(graphicNode);

                // If it's a table, get the table data
                if(graphicNodeName.equals("tbl"))
                    this.setTable(new PptxTable(graphicNode, rels, absoluteIndex));

                    // If this contains a chart, load the chart data
                else if(graphicNodeName.equals("chart"))
                {
                    // A chart element without an r:id leaves chartName null instead of failing.
                    if(graphicNode.getAttributes().getNamedItem("r:id") != null)
                    {
                        String chartId = graphicNode.getAttributes().getNamedItem("r:id").getNodeValue();

                        // An r:id that has no entry in the relationship table is skipped, so
                        // chartName stays null.
                        if(rels.containsKey(chartId))
                            this.chartName = rels.get(chartId).target;
                    }
                }
                // If this contains some SmartArt, load the data
                else if(graphicNodeName.equals("relIds"))
                {
                    // Every relationship whose type ends with "diagramDrawing" is collected by
                    // local name, whatever part refers to it.
                    if(diagramDrawingNames == null)
                    {
                        diagramDrawingNames = new ArrayList<String>();
                        // get all diagram names
                        Iterator<String> it = rels.keySet().iterator();
                        while(it.hasNext())
                        {
                            String key = it.next();
                            if(rels.get(key).type.endsWith("diagramDrawing"))
                            {
                                // Stored as local names so findDiagramDrawingName can compare
                                // their numeric suffixes.
                                diagramDrawingNames.add(OfficeHelper.getLocalName(rels.get(key).target));
                            }
                        }
                    }

                    // May be null when no relIds target shares a suffix number with a diagram
                    // drawing.
                    diagramDrawingName = findDiagramDrawingName(graphicNode, diagramDrawingNames, rels);
                }
            }
        }
    }

    private PptxGraphicFrame()
    {

    }

    /**
     * Pairs a SmartArt relIds element with its drawing part by numeric suffix. For example, r:dm
     * pointing at data1.xml gives 1, which matches drawing1. The attributes are tried in the order
     * dm, lo, qs, cs, and the first one whose suffix matches any drawing wins. Returns null if
     * none match.
     */
    private String findDiagramDrawingName(Node node, ArrayList<String> diagramDrawingNames, Hashtable<String, OfficeRelData> rels)
    {
        // [Content_Types].xml:    <Override PartName="/ppt/diagrams/drawing1.xml" ContentType="application/vnd.ms-office.drawingml.diagramDrawing+xml"/>
        // /ppt/slide/_rels/slide1.xml.rels: <Relationship Id="rId8" Type="http://schemas.microsoft.com/office/2007/relationships/diagramDrawing" Target="../diagrams/drawing1.xml"/>
        // /ppt/slides/slide1.xml: <p:graphicFrame><p:nvGraphicFramePr>...</p:nvGraphicFramePr><p:xfrm></p:xfrm><a:graphic><a:graphicData uri="http://schemas.openxmlformats.org/drawingml/2006/diagram"><dsp:graphicFrame xmlns:dsp="http://schemas.microsoft.com/office/drawing/2008/diagram" xmlns:dgm="http://schemas.openxmlformats.org/drawingml/2006/diagram"><dsp:nvGraphicFramePr>...</dsp:nvGraphicFramePr><dsp:xfrm>...</dsp:xfrm><a:graphic><a:graphicData uri="http://schemas.openxmlformats.org/drawingml/2006/diagram"><dgm:relIds r:dm="rId2" r:lo="rId3" r:qs="rId4" r:cs="rId5"/></a:graphicData></a:graphic></dsp:graphicFrame></a:graphicData></a:graphic></p:graphicFrame>

        NamedNodeMap nodemap = node.getAttributes();

        int startId = -1;
        for(String attributeName : new String[]{"r:dm", "r:lo", "r:qs", "r:cs"})
        {
            Node attribute = nodemap.getNamedItem(attributeName);
            if(attribute != null && rels.containsKey(attribute.getNodeValue()))
            {
                // /ppt/diagrams/quickStyle1.xml
                String quickStyleFile = OfficeHelper.getLocalName(rels.get(attribute.getNodeValue()).target);
                // Overwritten for each attribute tried, so only the suffix of the attribute
                // currently being checked counts.
                startId = OfficeHelper.getSuffixNumber(quickStyleFile);

                for(String d : diagramDrawingNames)
                {
                    // drawing1
                    int idx = OfficeHelper.getSuffixNumber(d);
                    // When several drawings share a suffix, the first one in the hash table's
                    // iteration order is returned.
                    if(idx == startId)
                        return d;
                }
            }
        }

        return null;
    }

    /**
     * Makes a deep, discrete copy of this object and its full inheritance chain.
     *
     * @return A copy of the object.
     */
    @Override
    public SlideObject copy()
    {
        // Uses the private no-argument constructor so no XML is parsed; each field is filled in
        // below only if set on this frame.
        PptxGraphicFrame retval = new PptxGraphicFrame();

        if(this.transform != null)
            retval.transform = this.transform.copy();

        if(this.table != null)
            retval.table = this.table.copy();

        // Strings are immutable, so sharing the reference is enough for an independent copy.
        if(this.chartName != null)
            retval.chartName = this.chartName;

        if(diagramDrawingName != null)
        {
            retval.diagramDrawingName = diagramDrawingName;
        }

        return retval;
    }
}
